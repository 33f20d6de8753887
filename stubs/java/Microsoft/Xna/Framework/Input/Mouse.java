// Stand-in for the XNA framework's Mouse: position and left button, as the game window reports them.
package Microsoft.Xna.Framework.Input;

public class Mouse
{
	static int m_x = -1, m_y = -1;
	static boolean m_bLeftButton = false;
	// a click shorter than a frame still shows as pressed once
	static boolean m_bClicked = false;

	public static synchronized MouseState GetState()
	{
		final MouseState state = new MouseState(m_x, m_y, m_bLeftButton || m_bClicked);
		m_bClicked = false;
		return state;
	}

	public static synchronized void setState(int _x, int _y, boolean _bLeftButton)
	{
		m_x = _x;
		m_y = _y;
		m_bClicked |= _bLeftButton && !m_bLeftButton;
		m_bLeftButton = _bLeftButton;
	}
}
