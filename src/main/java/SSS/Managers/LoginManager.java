package SSS.Managers;

/**
 * The player's name, shown with the levels they upload. A default name stands until one is given.
 */
public class LoginManager
{
	static LoginManager m_instance;

	static final String DefaultUserName = "Player";

	/**
	 * User data file that keeps the name across runs.
	 */
	static final String m_userNameFile = "UserName";

	/**
	 * Null while no name was given.
	 */
	String m_userName;

	public static synchronized LoginManager Instance()
	{
		if(m_instance == null)
		{
			m_instance = new LoginManager();
		}
		return m_instance;
	}

	LoginManager()
	{
		final String saved = FileManager.Instance().getTextFileContent(m_userNameFile, false);
		if(saved != null && saved.trim().length() > 0)
		{
			m_userName = saved.trim();
		}
	}

	public String currentUserName()
	{
		return (m_userName != null) ? m_userName : DefaultUserName;
	}

	/**
	 * _bSave keeps the name in the user data for later runs.
	 */
	public void currentUserName(String _name, boolean _bSave)
	{
		m_userName = _name;
		if(_bSave)
		{
			FileManager.Instance().writeTextFileContent(m_userNameFile, false, _name);
		}
	}

	/**
	 * True while no name was given.
	 */
	public boolean isDefaultUserName()
	{
		return m_userName == null;
	}
}
