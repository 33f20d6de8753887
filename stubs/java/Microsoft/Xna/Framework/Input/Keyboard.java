// Stand-in for the XNA framework's Keyboard: the keys held down, as the game window reports them.
package Microsoft.Xna.Framework.Input;

import java.util.EnumSet;

public class Keyboard
{
	static final EnumSet<Keys> m_down = EnumSet.noneOf(Keys.class);
	// keys pressed since the last GetState(): a tap shorter than a frame still shows as down once
	static final EnumSet<Keys> m_pressed = EnumSet.noneOf(Keys.class);

	public static synchronized KeyboardState GetState()
	{
		final EnumSet<Keys> keys = EnumSet.copyOf(m_down);
		keys.addAll(m_pressed);
		m_pressed.clear();
		return new KeyboardState(keys);
	}

	public static synchronized void setKeyDown(Keys _key, boolean _bDown)
	{
		if(_bDown)
		{
			m_down.add(_key);
			m_pressed.add(_key);
		}
		else
		{
			m_down.remove(_key);
		}
	}

	/**
	 * Keys released while the window had no focus would stay down: the window calls this when it loses the focus.
	 */
	public static synchronized void releaseAll()
	{
		m_down.clear();
		m_pressed.clear();
	}
}
