// Stand-in for the flixel engine's FlxText: lines of text laid out in a box of the given width, the font growing
// with the scale.
package org.flixel;

import Microsoft.Xna.Framework.Color;

import java.awt.AlphaComposite;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics2D;
import java.awt.RenderingHints;

/**
 * Lines break only at "\n" here, while flixel also wraps words to the box width, and the alignment
 * defaults to centre rather than flixel's left.
 */
public class FlxText extends FlxSprite
{
	public enum FlxJustification
	{
		Left, Center, Right
	}

	static final float FontSize = 10.0f;
	static final float LineHeight = 13.0f;

	public FlxJustification alignment = FlxJustification.Center;
	String m_text = "";

	public FlxText(float _x, float _y, float _width)
	{
		this(_x, _y, _width, "");
	}

	public FlxText(float _x, float _y, float _width, String _text)
	{
		super(_x, _y);
		width = _width;
		text(_text);
	}

	public void text(String _text)
	{
		m_text = (_text == null) ? "" : _text;
		_computeHeight();
	}

	public String text()
	{
		return m_text;
	}

	@Override
	public void scale(float _scale)
	{
		super.scale(_scale);
		_computeHeight();
	}

	void _computeHeight()
	{
		height = m_text.split("\n", -1).length * LineHeight * scale();
	}

	@Override
	public void render(Graphics2D _g)
	{
		if(alpha() <= 0.0f || m_text.length() == 0)
		{
			return;
		}
		final Color c = color();
		_g.setRenderingHint(RenderingHints.KEY_TEXT_ANTIALIASING, RenderingHints.VALUE_TEXT_ANTIALIAS_ON);
		_g.setFont(new Font(Font.SANS_SERIF, Font.BOLD, Math.max(1, Math.round(FontSize * scale()))));
		_g.setComposite(AlphaComposite.getInstance(AlphaComposite.SRC_OVER, Math.min(1.0f, alpha())));
		_g.setColor(new java.awt.Color(c.R, c.G, c.B));
		final FontMetrics metrics = _g.getFontMetrics();
		float lineY = y + metrics.getAscent();
		for(String line : m_text.split("\n", -1))
		{
			float lineX = x;
			if(alignment == FlxJustification.Center)
			{
				lineX = x + (width - metrics.stringWidth(line)) * 0.5f;
			}
			else if(alignment == FlxJustification.Right)
			{
				lineX = x + width - metrics.stringWidth(line);
			}
			_g.drawString(line, lineX, lineY);
			lineY += LineHeight * scale();
		}
		_g.setComposite(AlphaComposite.SrcOver);
	}
}
