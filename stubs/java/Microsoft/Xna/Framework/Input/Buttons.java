// Stand-in for the XNA framework's gamepad Buttons: the buttons this game names.
package Microsoft.Xna.Framework.Input;

public enum Buttons
{
	A, B, X, Y, LeftShoulder, RightShoulder,
	DPadUp, DPadDown, DPadLeft, DPadRight,
	LeftThumbstickUp, LeftThumbstickDown, LeftThumbstickLeft, LeftThumbstickRight
}
