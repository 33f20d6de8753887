package SSS.Managers;

/**
 * Remembers the tracks asked for; there is no audio device here.
 */
public class MusicManager
{
	static MusicManager m_instance;

	String m_track;

	public static synchronized MusicManager Instance()
	{
		if(m_instance == null)
		{
			m_instance = new MusicManager();
		}
		return m_instance;
	}

	/**
	 * _bStop stops the current track first; a null _track then leaves silence. Asking for the
	 * track already playing keeps it.
	 */
	public void playTracks(String _track, Object _unused, float _volume, boolean _bStop)
	{
		if(_bStop)
		{
			m_track = null;
		}
		if(_track != null)
		{
			m_track = _track;
		}
	}
}
