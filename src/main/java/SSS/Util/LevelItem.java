package SSS.Util;

/**
 * One level of a listing: a workspace folder ("Foo#userId") or an archive ("Foo#userId@userName.btm"),
 * with what the local disk and the community server tell about it.
 */
public class LevelItem
{
	String m_levelFileName;
	long m_date;
	boolean m_bOnline = false;
	boolean m_bUpToDate = true;
	int m_thumbUp = 0;
	int m_thumbDown = 0;
	boolean m_bHasCustomChest = false;
	boolean m_bCustomChestFound = false;
	int m_par = 0;
	int m_bestPar = 0;

	/**
	 * _date in milliseconds since the epoch. A new item is not online and up to date.
	 */
	public LevelItem(final String _levelFileName, final long _date)
	{
		m_levelFileName = _levelFileName;
		m_date = _date;
	}

	public String LevelFileName()
	{
		return m_levelFileName;
	}

	public long Date()
	{
		return m_date;
	}

	public boolean online()
	{
		return m_bOnline;
	}

	public void online(final boolean _bOnline)
	{
		m_bOnline = _bOnline;
	}

	/**
	 * True when the local copy is not older than the server's.
	 */
	public boolean upToDate()
	{
		return m_bUpToDate;
	}

	public void upToDate(final boolean _bUpToDate)
	{
		m_bUpToDate = _bUpToDate;
	}

	public int thumbUp()
	{
		return m_thumbUp;
	}

	public void thumbUp(final int _thumbUp)
	{
		m_thumbUp = _thumbUp;
	}

	public int thumbDown()
	{
		return m_thumbDown;
	}

	public void thumbDown(final int _thumbDown)
	{
		m_thumbDown = _thumbDown;
	}

	public boolean hasCustomChest()
	{
		return m_bHasCustomChest;
	}

	public void hasCustomChest(final boolean _bHasCustomChest)
	{
		m_bHasCustomChest = _bHasCustomChest;
	}

	public boolean customChestFound()
	{
		return m_bCustomChestFound;
	}

	public void customChestFound(final boolean _bFound)
	{
		m_bCustomChestFound = _bFound;
	}

	public int par()
	{
		return m_par;
	}

	public void par(final int _par)
	{
		m_par = _par;
	}

	public int bestPar()
	{
		return m_bestPar;
	}

	public void bestPar(final int _bestPar)
	{
		m_bestPar = _bestPar;
	}

	/**
	 * "Foo#123@bob.btm" gives "bob". A name without '@' gives "Anonymous Sailor".
	 */
	public String Author()
	{
		final int indexStart = m_levelFileName.lastIndexOf('@');
		if(indexStart < 0)
		{
			return "Anonymous Sailor";
		}
		final int indexExt = m_levelFileName.lastIndexOf('.');
		return m_levelFileName.substring(indexStart + 1, (indexExt > indexStart) ? indexExt : m_levelFileName.length());
	}

	/**
	 * "Foo#123@bob.btm" gives "Foo". A name without '#' is returned unchanged.
	 */
	public String FriendlyLevelName()
	{
		final int index = m_levelFileName.lastIndexOf('#');
		return (index >= 0) ? m_levelFileName.substring(0, index) : m_levelFileName;
	}

	/**
	 * Two items are equal when their file names are.
	 */
	@Override
	public boolean equals(final Object _other)
	{
		return (_other instanceof LevelItem) && m_levelFileName.equals(((LevelItem)_other).m_levelFileName);
	}

	@Override
	public int hashCode()
	{
		return m_levelFileName.hashCode();
	}
}
