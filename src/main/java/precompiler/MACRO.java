/*
 * Holds global build switches, each read once when the class loads from the system property of the
 * same name, with the listed default when the property is absent. The fields are public and
 * mutable, so tests assign them directly before launching the game.
 */
package precompiler;

/**
 * Build switches. Each is read from the system property of its own name, e.g. -DDIALOG_VIEWER=true.
 */
public class MACRO
{
	public static boolean DEBUG = _flag("DEBUG", false);
	public static boolean DEBUG_COMMUNITY = _flag("DEBUG_COMMUNITY", false);
	public static boolean TECH_DEMO = _flag("TECH_DEMO", false);
	public static boolean ALLOW_SAVE_LEVEL_ON_DISK = _flag("ALLOW_SAVE_LEVEL_ON_DISK", true);
	public static boolean ENCRYPT_LEVEL_EDITOR_FILES = _flag("ENCRYPT_LEVEL_EDITOR_FILES", true);
	public static boolean ENCRYPT_BY_COMPRESSING_PACKAGED_LEVEL = _flag("ENCRYPT_BY_COMPRESSING_PACKAGED_LEVEL", true);
	public static boolean DIALOG_VIEWER = _flag("DIALOG_VIEWER", false);
	public static boolean LOCALISATION_TESTER = _flag("LOCALISATION_TESTER", false);
	public static boolean COMMUNITY_PLACEHOLDER = _flag("COMMUNITY_PLACEHOLDER", false);

	static boolean _flag(String _name, boolean _default)
	{
		// parseBoolean is true only for "true" in any case; "1" or "yes" give false even where the
		// default is true.
		return Boolean.parseBoolean(System.getProperty(_name, Boolean.toString(_default)));
	}
}
