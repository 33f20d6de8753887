package SSS.Managers.BTM;

import java.util.HashMap;

import org.flixel.FlxG;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * Every text of the game by id, in the current language, read from Content/Texts.xml:
 * <texts><text id="TXT_RETURN"><en>Return</en><fr>Retour</fr></text>...</texts>
 */
public class TextDataBase
{
	static TextDataBase					m_instance = null;
	
	String								m_langageId = "en";
	/** Replaced as a whole on reload, so a reader never sees a half-filled table. */
	volatile HashMap<String,String>		m_texts = new HashMap<String,String>();
	
	public static synchronized TextDataBase Instance()
	{
		if(m_instance == null)
			m_instance = new TextDataBase();
		return m_instance;
	}
	
	protected TextDataBase()
	{
		reload();
	}
	
	/**
	 * The text in the current language, or the id itself when there is none.
	 */
	public String getText(String _id)
	{
		String text = m_texts.get(_id);
		return (text != null) ? text : _id;
	}
	
	public String LangageId()
	{
		return m_langageId;
	}
	
	/**
	 * Changes the language; its texts are read at once or at the next reload().
	 */
	public void LangageId(String _id, boolean _bReloadNow)
	{
		m_langageId = _id;
		if(_bReloadNow)
			reload();
	}
	
	/**
	 * Reads Content/Texts.xml again, keeping the texts of the current language.
	 */
	public void reload()
	{
		HashMap<String,String> texts = new HashMap<String,String>();
		Document doc = FlxG.Content().LoadXDocumentOutOfContent("Texts");
		if(doc != null)
		{
			NodeList textNodes = doc.getElementsByTagName("text");
			for(int i = 0; i < textNodes.getLength(); i++)
			{
				Element textElem = (Element)textNodes.item(i);
				NodeList translations = textElem.getElementsByTagName(m_langageId);
				if(translations.getLength() > 0)
					texts.put(textElem.getAttribute("id"), translations.item(0).getTextContent());
			}
		}
		m_texts = texts;
	}
}
