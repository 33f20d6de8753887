// Stand-in for the XNA framework's GamePad: no gamepad is connected on this machine, so no button is ever down.
package Microsoft.Xna.Framework.Input;

public class GamePad
{
	public static boolean IsConnected()
	{
		return false;
	}

	public static boolean IsButtonDown(Buttons _button)
	{
		return false;
	}
}
