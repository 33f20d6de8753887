// Stand-in for the flixel engine's FlxFade: a full screen colour that fades in over the game, then calls back.
package org.flixel;

import Microsoft.Xna.Framework.Color;

import java.awt.AlphaComposite;
import java.awt.Graphics2D;

public class FlxFade
{
	Color m_color = Color.Black();
	float m_duration = 1.0f;
	float m_alpha = 0.0f;
	boolean m_bActive = false;
	FlxFadeListener m_listener;

	public void start(Color _color)
	{
		start(_color, 1.0f, null, false, false);
	}

	/**
	 * Fades the colour in over _duration seconds and then calls _listener once. A fade already running is only
	 * replaced when _bForce is set. The screen stays covered until stop().
	 */
	public void start(Color _color, float _duration, FlxFadeListener _listener, boolean _bForce, boolean _bUnused)
	{
		if(m_bActive && !_bForce)
		{
			return;
		}
		m_color = _color;
		m_duration = _duration;
		m_listener = _listener;
		m_alpha = 0.0f;
		m_bActive = true;
	}

	public void stop()
	{
		m_bActive = false;
		m_alpha = 0.0f;
		m_listener = null;
	}

	public void update()
	{
		if(m_bActive && m_alpha < 1.0f)
		{
			m_alpha = Math.min(1.0f, m_alpha + FlxG.elapsed / m_duration);
			if(m_alpha >= 1.0f && m_listener != null)
			{
				final FlxFadeListener listener = m_listener;
				m_listener = null;
				listener.fadeComplete(this, null);
			}
		}
	}

	public void render(Graphics2D _g)
	{
		if(m_bActive && m_alpha > 0.0f)
		{
			_g.setComposite(AlphaComposite.getInstance(AlphaComposite.SRC_OVER, m_alpha));
			_g.setColor(m_color.toAwt());
			_g.fillRect(0, 0, FlxG.width, FlxG.height);
			_g.setComposite(AlphaComposite.SrcOver);
		}
	}
}
