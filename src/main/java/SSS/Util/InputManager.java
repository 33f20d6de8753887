package SSS.Util;

import Microsoft.Xna.Framework.Input.Buttons;
import Microsoft.Xna.Framework.Input.GamePad;
import Microsoft.Xna.Framework.Input.Keyboard;
import Microsoft.Xna.Framework.Input.KeyboardState;
import Microsoft.Xna.Framework.Input.Keys;
import Microsoft.Xna.Framework.Input.Mouse;
import Microsoft.Xna.Framework.Input.MouseState;

import java.util.EnumMap;

/**
 * Keyboard, gamepad and mouse state of this frame and of the previous one; update() is called once a frame.
 * Every pad button also has a key, so the game can be played on the keyboard.
 */
public class InputManager
{
	static KeyboardState m_keys = Keyboard.GetState();
	static KeyboardState m_oldKeys = m_keys;
	static MouseState m_mouse = Mouse.GetState();
	static MouseState m_oldMouse = m_mouse;
	static EnumMap<Buttons, Boolean> m_pad = new EnumMap<Buttons, Boolean>(Buttons.class);
	static EnumMap<Buttons, Boolean> m_oldPad = m_pad;
	static final EnumMap<Buttons, Keys> m_buttonKeys = new EnumMap<Buttons, Keys>(Buttons.class);
	static
	{
		m_buttonKeys.put(Buttons.A, Keys.Enter);
		m_buttonKeys.put(Buttons.B, Keys.Escape);
		m_buttonKeys.put(Buttons.X, Keys.X);
		m_buttonKeys.put(Buttons.Y, Keys.Y);
		m_buttonKeys.put(Buttons.LeftShoulder, Keys.PageUp);
		m_buttonKeys.put(Buttons.RightShoulder, Keys.PageDown);
		m_buttonKeys.put(Buttons.DPadUp, Keys.Up);
		m_buttonKeys.put(Buttons.DPadDown, Keys.Down);
		m_buttonKeys.put(Buttons.DPadLeft, Keys.Left);
		m_buttonKeys.put(Buttons.DPadRight, Keys.Right);
	}

	public static void update()
	{
		m_oldKeys = m_keys;
		m_keys = Keyboard.GetState();
		m_oldMouse = m_mouse;
		m_mouse = Mouse.GetState();
		m_oldPad = m_pad;
		m_pad = new EnumMap<Buttons, Boolean>(Buttons.class);
		for(Buttons button : Buttons.values())
		{
			m_pad.put(button, GamePad.IsButtonDown(button));
		}
	}

	public static boolean IsKeyDown(Keys _key)
	{
		return m_keys.IsKeyDown(_key);
	}

	public static boolean IsNewKeyPress(Keys _key)
	{
		return m_keys.IsKeyDown(_key) && !m_oldKeys.IsKeyDown(_key);
	}

	/**
	 * A new press of the pad button or of its key.
	 */
	public static boolean IsNewButtonPress(Buttons _button)
	{
		final Keys key = m_buttonKeys.get(_button);
		return IsNewButtonPress(_button, true) || (key != null && IsNewKeyPress(key));
	}

	/**
	 * With _bPadOnly, a new press of the pad button alone: the callers test their own keys beside it.
	 */
	public static boolean IsNewButtonPress(Buttons _button, boolean _bPadOnly)
	{
		if(!_bPadOnly)
		{
			return IsNewButtonPress(_button);
		}
		return Boolean.TRUE.equals(m_pad.get(_button)) && !Boolean.TRUE.equals(m_oldPad.get(_button));
	}

	/**
	 * A new click of the left mouse button.
	 */
	public static boolean IsLeftMouseButtonPress()
	{
		return m_mouse.LeftButton && !m_oldMouse.LeftButton;
	}

	public static int MouseX()
	{
		return m_mouse.X;
	}

	public static int MouseY()
	{
		return m_mouse.Y;
	}

	public static boolean IsAnyGamepadConnected()
	{
		return GamePad.IsConnected();
	}

	/**
	 * The name to show for a button: its key with _bKeyboard, else the pad button.
	 */
	public static String GetFriendlyButtonName(Buttons _button, boolean _bKeyboard)
	{
		final Keys key = m_buttonKeys.get(_button);
		return (_bKeyboard && key != null) ? key.name() : _button.name();
	}

	/**
	 * The character of a newly pressed letter (lower case unless Shift is down), digit, space, '-' or '_' (Shift
	 * with '-'); 0 when there is none.
	 */
	public static char GetNewKeyboardReadableKeyPress()
	{
		final boolean bShift = IsKeyDown(Keys.LeftShift) || IsKeyDown(Keys.RightShift);
		for(Keys key : Keys.values())
		{
			if(!IsNewKeyPress(key))
			{
				continue;
			}
			final String name = key.name();
			if(name.length() == 1)
			{
				return bShift ? name.charAt(0) : Character.toLowerCase(name.charAt(0));
			}
			if(name.length() == 2 && name.charAt(0) == 'D')
			{
				return name.charAt(1);
			}
			if(key == Keys.Space)
			{
				return ' ';
			}
			if(key == Keys.OemMinus)
			{
				return bShift ? '_' : '-';
			}
		}
		return 0;
	}
}
