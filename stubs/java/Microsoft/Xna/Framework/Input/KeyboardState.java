// Stand-in for the XNA framework's KeyboardState: the keys down at one moment.
package Microsoft.Xna.Framework.Input;

import java.util.EnumSet;

public class KeyboardState
{
	final EnumSet<Keys> m_down;

	KeyboardState(EnumSet<Keys> _down)
	{
		m_down = _down;
	}

	public boolean IsKeyDown(Keys _key)
	{
		return m_down.contains(_key);
	}
}
