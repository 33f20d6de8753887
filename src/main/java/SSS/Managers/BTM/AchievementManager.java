package SSS.Managers.BTM;

import SSS.Managers.FileManager;

import java.util.ArrayList;

/**
 * Unlocked achievement ids, kept in the user data as a comma-separated list.
 */
public class AchievementManager
{
	static AchievementManager m_instance;

	static final String m_achievementsFile = "Achievements";

	ArrayList<String> m_unlocked = new ArrayList<String>();

	public static synchronized AchievementManager Instance()
	{
		if(m_instance == null)
		{
			m_instance = new AchievementManager();
		}
		return m_instance;
	}

	AchievementManager()
	{
		FileManager.Instance().readCommaSeparatedValue(m_achievementsFile, m_unlocked, true);
	}

	/**
	 * Called from loader threads as well as the main thread.
	 */
	public synchronized void unlockAchievement(String _id)
	{
		if(!m_unlocked.contains(_id))
		{
			m_unlocked.add(_id);
			FileManager.Instance().writeCommaSeparatedValue(m_achievementsFile, m_unlocked);
		}
	}
}
