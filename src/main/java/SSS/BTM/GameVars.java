package SSS.BTM;

import SSS.Managers.FileManager;

import java.util.Random;

/**
 * Values shared between the states, kept across state switches.
 */
public class GameVars
{
	/**
	 * Dotted numeric parts, compared part by part.
	 */
	static final String m_gameVersion = "1.0";

	/**
	 * User data file that keeps the user id across runs.
	 */
	static final String m_userIdFile = "UserID";

	static GameMode m_gameMode;
	static String m_userId;
	static String m_lastCommunityEditLevelFolderName;
	static String m_lastCommunityEditLevelXmlName;
	static String m_lastCommunityPlayedLevelArchiveName;
	static String m_lastCommunityPlayedLevelXmlName;
	static boolean m_lastCommunityPlayedLevelBTMChestFound = false;
	static int m_lastCommunityPlayedLevelParValue = 0;
	static String m_lastLevelFakeEdit;
	static String m_lastLevelFakeEditContent;
	static String m_nextCommunityAutoplayLevelName;

	public static String GameVersion()
	{
		return m_gameVersion;
	}

	public static GameMode GameMode()
	{
		return m_gameMode;
	}

	public static void GameMode(GameMode _mode)
	{
		m_gameMode = _mode;
	}

	/**
	 * Made once (digits only, so never '#', '@' or '.') and kept in the user data, read back on
	 * later runs.
	 */
	public static synchronized String UserID()
	{
		if(m_userId == null)
		{
			final String saved = FileManager.Instance().getTextFileContent(m_userIdFile, false);
			if(saved != null && saved.trim().length() > 0)
			{
				m_userId = saved.trim();
			}
			else
			{
				m_userId = Integer.toString(100000000 + new Random().nextInt(900000000));
				FileManager.Instance().writeTextFileContent(m_userIdFile, false, m_userId);
			}
		}
		return m_userId;
	}

	/**
	 * Workspace folder of the last edited level, "<name>#<userId>".
	 */
	public static String LastCommunityEditLevelFolderName()
	{
		return m_lastCommunityEditLevelFolderName;
	}

	public static void LastCommunityEditLevelFolderName(String _name)
	{
		m_lastCommunityEditLevelFolderName = _name;
	}

	/**
	 * Level file name (without extension) of the last edited level.
	 */
	public static String LastCommunityEditLevelXmlName()
	{
		return m_lastCommunityEditLevelXmlName;
	}

	public static void LastCommunityEditLevelXmlName(String _name)
	{
		m_lastCommunityEditLevelXmlName = _name;
	}

	/**
	 * Archive of the last played downloaded level, without ".btm".
	 */
	public static String LastCommunityPlayedLevelArchiveName()
	{
		return m_lastCommunityPlayedLevelArchiveName;
	}

	public static void LastCommunityPlayedLevelArchiveName(String _name)
	{
		m_lastCommunityPlayedLevelArchiveName = _name;
	}

	/**
	 * Level file name (without extension) inside the last played archive.
	 */
	public static String LastCommunityPlayedLevelXmlName()
	{
		return m_lastCommunityPlayedLevelXmlName;
	}

	public static void LastCommunityPlayedLevelXmlName(String _name)
	{
		m_lastCommunityPlayedLevelXmlName = _name;
	}

	public static boolean LastCommunityPlayedLevelBTMChestFound()
	{
		return m_lastCommunityPlayedLevelBTMChestFound;
	}

	public static void LastCommunityPlayedLevelBTMChestFound(boolean _bFound)
	{
		m_lastCommunityPlayedLevelBTMChestFound = _bFound;
	}

	public static int LastCommunityPlayedLevelParValue()
	{
		return m_lastCommunityPlayedLevelParValue;
	}

	public static void LastCommunityPlayedLevelParValue(int _value)
	{
		m_lastCommunityPlayedLevelParValue = _value;
	}

	/**
	 * Name of the level created without disk saving.
	 */
	public static String LastLevelFakeEdit()
	{
		return m_lastLevelFakeEdit;
	}

	public static void LastLevelFakeEdit(String _name)
	{
		m_lastLevelFakeEdit = _name;
	}

	/**
	 * Content of the level created without disk saving.
	 */
	public static String LastLevelFakeEditContent()
	{
		return m_lastLevelFakeEditContent;
	}

	public static void LastLevelFakeEditContent(String _content)
	{
		m_lastLevelFakeEditContent = _content;
	}

	/**
	 * Name of the level to launch next, null when none.
	 */
	public static String NextCommunityAutoplayLevelName()
	{
		return m_nextCommunityAutoplayLevelName;
	}

	public static void NextCommunityAutoplayLevelName(String _name)
	{
		m_nextCommunityAutoplayLevelName = _name;
	}
}
