// Stand-in for the XNA framework's Color: only the members this game calls.
package Microsoft.Xna.Framework;

/**
 * An RGBA colour, 0-255 per channel.
 */
public class Color
{
	public final int R, G, B, A;

	/**
	 * Channels are kept unclamped, unlike XNA, which clamps each to 0-255; toAwt then throws on
	 * out-of-range values.
	 */
	public Color(int _r, int _g, int _b, int _a)
	{
		R = _r;
		G = _g;
		B = _b;
		A = _a;
	}

	public Color(float _r, float _g, float _b)
	{
		this((int)(_r * 255), (int)(_g * 255), (int)(_b * 255), 255);
	}

	public static Color Black() { return new Color(0, 0, 0, 255); }
	public static Color White() { return new Color(255, 255, 255, 255); }
	public static Color Gray() { return new Color(128, 128, 128, 255); }
	public static Color Green() { return new Color(0, 128, 0, 255); }
	public static Color Red() { return new Color(255, 0, 0, 255); }
	public static Color YellowSub() { return new Color(255, 204, 0, 255); }

	@Override
	public boolean equals(Object _o)
	{
		return _o instanceof Color && ((Color)_o).toAwt().equals(toAwt());
	}

	@Override
	public int hashCode()
	{
		return toAwt().hashCode();
	}

	public java.awt.Color toAwt()
	{
		return new java.awt.Color(R, G, B, A);
	}
}
