// Stand-in for the XNA framework's MouseState.
package Microsoft.Xna.Framework.Input;

public class MouseState
{
	public final int X, Y;
	public final boolean LeftButton;

	public MouseState(int _x, int _y, boolean _bLeftButton)
	{
		X = _x;
		Y = _y;
		LeftButton = _bLeftButton;
	}
}
