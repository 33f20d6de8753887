package SSS.Util;

/**
 * What the player reached on a finished community level: custom chest found and best par.
 */
public class LevelItemAttribs
{
	int m_par;
	boolean m_bCustomChest;

	public LevelItemAttribs(final int _par, final boolean _bCustomChest)
	{
		m_par = _par;
		m_bCustomChest = _bCustomChest;
	}

	public boolean customChest()
	{
		return m_bCustomChest;
	}

	public void customChest(final boolean _bCustomChest)
	{
		m_bCustomChest = _bCustomChest;
	}

	public int par()
	{
		return m_par;
	}

	public void par(final int _par)
	{
		m_par = _par;
	}
}
