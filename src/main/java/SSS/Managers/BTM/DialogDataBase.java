package SSS.Managers.BTM;

import java.util.HashMap;

import org.flixel.FlxG;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

import SSS.Managers.BTM.Dialog.Dialog;
import SSS.Managers.BTM.Dialog.DialogStep;

/**
 * Every dialog by id, read once from Content/Dialogs.xml:
 * <dialogs><dialog id="..." validation="1"><step text="TXT_..." duration="3"/>...</dialog>...</dialogs>
 * validation="1" makes the player validate each step; otherwise each step lasts its duration
 * (seconds, DEFAULT_STEP_DURATION when absent).
 */
public class DialogDataBase
{
	public static final float		DEFAULT_STEP_DURATION = 3.0f;
	
	static DialogDataBase			m_instance = null;
	
	HashMap<String,Dialog>			m_dialogs = new HashMap<String,Dialog>();
	
	public static synchronized DialogDataBase Instance()
	{
		if(m_instance == null)
			m_instance = new DialogDataBase();
		return m_instance;
	}
	
	protected DialogDataBase()
	{
		_load();
	}
	
	protected void _load()
	{
		Document doc = FlxG.Content().LoadXDocumentOutOfContent("Dialogs");
		if(doc == null)
			return;
		
		NodeList dialogNodes = doc.getElementsByTagName("dialog");
		for(int i = 0; i < dialogNodes.getLength(); i++)
		{
			Element dialogElem = (Element)dialogNodes.item(i);
			Dialog dialog = new Dialog(dialogElem.getAttribute("id"), dialogElem.getAttribute("validation").equals("1"));
			
			NodeList stepNodes = dialogElem.getElementsByTagName("step");
			for(int j = 0; j < stepNodes.getLength(); j++)
			{
				Element stepElem = (Element)stepNodes.item(j);
				float duration = stepElem.hasAttribute("duration") ? Float.parseFloat(stepElem.getAttribute("duration")) : DEFAULT_STEP_DURATION;
				dialog.DialogSteps().add(new DialogStep(stepElem.getAttribute("text"), duration));
			}
			m_dialogs.put(dialog.Id(), dialog);
		}
	}
	
	/**
	 * All dialogs by id.
	 */
	public HashMap<String,Dialog> DialogDataBaseValues()
	{
		return m_dialogs;
	}
	
	/**
	 * The dialog of that id, null when there is none.
	 */
	public Dialog getDialog(String _id)
	{
		return m_dialogs.get(_id);
	}
}
