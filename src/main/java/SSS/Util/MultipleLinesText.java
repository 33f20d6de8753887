/*
 * Splits a text on the "[r]" marker into one FlxText per line and stacks the lines downward from
 * the group's y, each placed against x by the current justification. changeText rebuilds the lines
 * with the stored color, scale and alpha, so those fields must be set before it runs, as
 * initAttributes does; Justification only re-lays the existing lines.
 */
package SSS.Util;

import Microsoft.Xna.Framework.Color;

import SSS.SssGroup;

import org.flixel.FlxG;
import org.flixel.FlxText;
import org.flixel.FlxText.FlxJustification;

/**
 * A group of FlxText lines, split on "[r]", laid out about x with the justification.
 */
public class MultipleLinesText extends SssGroup
{
	FlxJustification m_justification = FlxJustification.Center;
	Color m_color = Color.White();
	float m_scale = 1.0f;
	float m_alpha = 1.0f;
	float m_lineSpacing = 0.0f;

	public void Justification(FlxJustification _justification)
	{
		m_justification = _justification;
		_layout();
	}

	public void initAttributes(String _text, Color _color, float _x, float _y, float _scale, float _alpha, float _lineSpacing)
	{
		x = _x;
		y = _y;
		m_color = _color;
		m_scale = _scale;
		m_alpha = _alpha;
		m_lineSpacing = _lineSpacing;
		changeText(_text);
	}

	public void changeText(String _text)
	{
		members.clear();
		// The limit of -1 keeps trailing empty pieces, so "A[r]" gives two lines and the empty
		// second one still takes its height.
		for(String line : _text.split("\\[r\\]", -1))
		{
			final FlxText txt = new FlxText(0, 0, FlxG.width, line);
			txt.color(m_color);
			txt.scale(m_scale);
			txt.alpha(m_alpha);
			add(txt);
		}
		_layout();
	}

	protected void _layout()
	{
		float lineY = y;
		for(Object member : members)
		{
			final FlxText txt = (FlxText)member;
			txt.alignment = m_justification;
			// Center puts the middle on x, e.g. x=640 and width 200 give 540; Right ends the line
			// at x (440); anything else starts at x.
			txt.x = (m_justification == FlxJustification.Center) ? x - txt.width * 0.5f : (m_justification == FlxJustification.Right) ? x - txt.width : x;
			txt.y = lineY;
			// Each line starts below the previous one's full height plus m_lineSpacing, so a
			// negative spacing makes lines overlap.
			lineY += txt.height + m_lineSpacing;
		}
	}
}
