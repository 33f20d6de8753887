// Stand-in for the XNA framework's Keys: the keys this game reads, each with its AWT key code.
package Microsoft.Xna.Framework.Input;

import java.awt.event.KeyEvent;

public enum Keys
{
	A(KeyEvent.VK_A), B(KeyEvent.VK_B), C(KeyEvent.VK_C), D(KeyEvent.VK_D), E(KeyEvent.VK_E), F(KeyEvent.VK_F),
	G(KeyEvent.VK_G), H(KeyEvent.VK_H), I(KeyEvent.VK_I), J(KeyEvent.VK_J), K(KeyEvent.VK_K), L(KeyEvent.VK_L),
	M(KeyEvent.VK_M), N(KeyEvent.VK_N), O(KeyEvent.VK_O), P(KeyEvent.VK_P), Q(KeyEvent.VK_Q), R(KeyEvent.VK_R),
	S(KeyEvent.VK_S), T(KeyEvent.VK_T), U(KeyEvent.VK_U), V(KeyEvent.VK_V), W(KeyEvent.VK_W), X(KeyEvent.VK_X),
	Y(KeyEvent.VK_Y), Z(KeyEvent.VK_Z),
	D0(KeyEvent.VK_0), D1(KeyEvent.VK_1), D2(KeyEvent.VK_2), D3(KeyEvent.VK_3), D4(KeyEvent.VK_4),
	D5(KeyEvent.VK_5), D6(KeyEvent.VK_6), D7(KeyEvent.VK_7), D8(KeyEvent.VK_8), D9(KeyEvent.VK_9),
	Space(KeyEvent.VK_SPACE), OemMinus(KeyEvent.VK_MINUS), Enter(KeyEvent.VK_ENTER), Escape(KeyEvent.VK_ESCAPE),
	Back(KeyEvent.VK_BACK_SPACE), Delete(KeyEvent.VK_DELETE), Insert(KeyEvent.VK_INSERT),
	Up(KeyEvent.VK_UP), Down(KeyEvent.VK_DOWN), Left(KeyEvent.VK_LEFT), Right(KeyEvent.VK_RIGHT),
	PageUp(KeyEvent.VK_PAGE_UP), PageDown(KeyEvent.VK_PAGE_DOWN), F1(KeyEvent.VK_F1),
	LeftControl(KeyEvent.VK_CONTROL), RightControl(-1), LeftShift(KeyEvent.VK_SHIFT), RightShift(-2);

	public final int awtCode;

	Keys(int _awtCode)
	{
		awtCode = _awtCode;
	}

	/**
	 * The key of an AWT key code, or null. AWT reports both Control keys (and both Shift keys) as the left one.
	 */
	public static Keys fromAwt(int _code)
	{
		for(Keys key : values())
		{
			if(key.awtCode == _code)
			{
				return key;
			}
		}
		return null;
	}
}
