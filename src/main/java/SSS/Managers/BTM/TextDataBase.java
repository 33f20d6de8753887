package SSS.Managers.BTM;

import java.util.HashMap;

import org.flixel.FlxG;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * Every text of the game by language and id, read from Content/Texts.xml:
 * <texts><text id="TXT_RETURN"><en>Return</en><fr>Retour</fr></text>...</texts>
 */
public class TextDataBase
{
	static TextDataBase					m_instance = null;
	
	String								m_langageId = "en";
	/** "<language>/<id>" to text; replaced as a whole on reload, so a reader never sees a half-filled table. */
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
		String text = m_texts.get(m_langageId + "/" + _id);
		return (text != null) ? text : _id;
	}
	
	public String LangageId()
	{
		return m_langageId;
	}
	
	/**
	 * Changes the language at once; with _bReloadNow the texts are also read again.
	 */
	public void LangageId(String _id, boolean _bReloadNow)
	{
		m_langageId = _id;
		if(_bReloadNow)
			reload();
	}
	
	/**
	 * Reads Content/Texts.xml again.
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
				NodeList translations = textElem.getElementsByTagName("*");
				for(int j = 0; j < translations.getLength(); j++)
					texts.put(((Element)translations.item(j)).getTagName() + "/" + textElem.getAttribute("id"), translations.item(j).getTextContent());
			}
		}
		m_texts = texts;
	}
}
