package SSS.editor;

import SSS.BTM.GameVars;

/**
 * The content of a new, empty level.
 */
public class DefaultLevel
{
	/**
	 * The plainest level: "[n]" stands for the level name. Properties are written as
	 * id="..." type="..." value="..." (the upload reads Par in exactly that form).
	 */
	public static String GetDefaultContent()
	{
		return "<?xml version=\"1.0\" encoding=\"utf-8\"?>\n"
			+ "<level name=\"[n]\">\n"
			+ "\t<properties>\n"
			+ "\t\t<property id=\"Par\" type=\"int\" value=\"0\"/>\n"
			+ "\t\t<property id=\"Version\" type=\"string\" value=\"" + GameVars.GameVersion() + "\"/>\n"
			+ "\t\t<property id=\"NextLevel\" type=\"string\" value=\"\"/>\n"
			+ "\t</properties>\n"
			+ "</level>\n";
	}
}
