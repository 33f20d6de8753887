// Stand-in for the XNA framework's Vector2: only the members this game calls.
package Microsoft.Xna.Framework;

public class Vector2
{
	public float X, Y;

	public Vector2(float _value)
	{
		this(_value, _value);
	}

	public Vector2(float _x, float _y)
	{
		X = _x;
		Y = _y;
	}

	public static Vector2 Zero() { return new Vector2(0.0f); }
	public static Vector2 One() { return new Vector2(1.0f); }
}
