// Stand-in for the flixel engine's FlxSprite: an image (or one frame of a sheet) drawn tinted, faded and scaled
// about its centre.
package org.flixel;

import Microsoft.Xna.Framework.Color;
import Microsoft.Xna.Framework.Graphics.Texture2D;
import Microsoft.Xna.Framework.Vector2;

import SSS.Tween.Tweenable;

import java.awt.AlphaComposite;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.util.HashMap;

/**
 * Draws the current frame tinted, faded and scaled about its centre; unlike flixel, which offsets
 * a sprite by the camera scroll times scrollFactor and steps its animations every update, this
 * stub never reads scrollFactor and never advances a frame by itself.
 */
public class FlxSprite extends FlxObject implements Tweenable
{
	public Vector2 scrollFactor = Vector2.One();

	BufferedImage m_pixels;
	HashMap<String, int[]> m_animations = new HashMap<String, int[]>();
	int m_frame = 0;
	Color m_color = Color.White();
	float m_alpha = 1.0f;
	float m_scale = 1.0f;
	BufferedImage m_tinted;
	int m_tintedFrame = -1;
	Color m_tintedColor;

	public FlxSprite()
	{
	}

	public FlxSprite(float _x, float _y)
	{
		x = _x;
		y = _y;
	}

	public FlxSprite(FlxSprite _copy)
	{
		x = _copy.x;
		y = _copy.y;
		width = _copy.width;
		height = _copy.height;
		visible = _copy.visible;
		m_pixels = _copy.m_pixels;
		m_animations = new HashMap<String, int[]>(_copy.m_animations);
		m_frame = _copy.m_frame;
		m_color = _copy.m_color;
		m_alpha = _copy.m_alpha;
		m_scale = _copy.m_scale;
	}

	public FlxSprite loadGraphic(Texture2D _texture)
	{
		return loadGraphic(_texture, false);
	}

	/**
	 * An animated sheet has square frames as high as the image.
	 */
	public FlxSprite loadGraphic(Texture2D _texture, boolean _bAnimated)
	{
		final int h = _texture.image.getHeight();
		return loadGraphic(_texture, _bAnimated, false, _bAnimated ? h : _texture.image.getWidth(), h);
	}

	/**
	 * _bAnimated and _bReverse are ignored here; in flixel _bReverse also builds a mirrored copy
	 * of the sheet for facing left.
	 */
	public FlxSprite loadGraphic(Texture2D _texture, boolean _bAnimated, boolean _bReverse, int _width, int _height)
	{
		m_pixels = _texture.image;
		width = _width;
		height = _height;
		m_frame = 0;
		return this;
	}

	public FlxSprite createGraphic(int _width, int _height, Color _color)
	{
		m_pixels = new BufferedImage(Math.max(1, _width), Math.max(1, _height), BufferedImage.TYPE_INT_ARGB);
		final Graphics2D g = m_pixels.createGraphics();
		g.setColor(_color.toAwt());
		g.fillRect(0, 0, _width, _height);
		g.dispose();
		width = _width;
		height = _height;
		return this;
	}

	public void addAnimation(String _name, int[] _frames)
	{
		m_animations.put(_name, _frames);
	}

	/**
	 * Shows the first frame of the animation.
	 */
	public void play(String _name)
	{
		// Only the first frame is shown and stays until the next play(), whereas flixel plays the
		// listed frames over time.
		final int[] frames = m_animations.get(_name);
		if(frames != null && frames.length > 0)
		{
			m_frame = frames[0];
		}
	}

	public void color(Color _color)
	{
		m_color = _color;
	}

	public Color color()
	{
		return m_color;
	}

	@Override
	public void alpha(float _alpha)
	{
		m_alpha = _alpha;
	}

	@Override
	public float alpha()
	{
		return m_alpha;
	}

	@Override
	public void scale(float _scale)
	{
		m_scale = _scale;
	}

	@Override
	public float scale()
	{
		return m_scale;
	}

	@Override
	public void render(Graphics2D _g)
	{
		if(m_pixels == null || m_alpha <= 0.0f)
		{
			return;
		}
		final BufferedImage image = _tintedFrame();
		final float w = width * m_scale;
		final float h = height * m_scale;
		_g.setComposite(AlphaComposite.getInstance(AlphaComposite.SRC_OVER, Math.min(1.0f, m_alpha)));
		_g.drawImage(image, Math.round(x + width * 0.5f - w * 0.5f), Math.round(y + height * 0.5f - h * 0.5f), Math.round(w), Math.round(h), null);
		_g.setComposite(AlphaComposite.SrcOver);
	}

	/**
	 * The current frame multiplied by the colour, remade only when either changes.
	 */
	BufferedImage _tintedFrame()
	{
		if(m_tinted != null && m_tintedFrame == m_frame && m_color.equals(m_tintedColor))
		{
			return m_tinted;
		}
		final int columns = Math.max(1, m_pixels.getWidth() / (int)width);
		final BufferedImage frame = m_pixels.getSubimage((m_frame % columns) * (int)width, (m_frame / columns) * (int)height, (int)width, (int)height);
		final BufferedImage tinted = new BufferedImage((int)width, (int)height, BufferedImage.TYPE_INT_ARGB);
		for(int j = 0; j < (int)height; ++j)
		{
			for(int i = 0; i < (int)width; ++i)
			{
				final int argb = frame.getRGB(i, j);
				final int r = ((argb >> 16) & 0xFF) * m_color.R / 255;
				final int g = ((argb >> 8) & 0xFF) * m_color.G / 255;
				final int b = (argb & 0xFF) * m_color.B / 255;
				tinted.setRGB(i, j, (argb & 0xFF000000) | (r << 16) | (g << 8) | b);
			}
		}
		m_tinted = tinted;
		m_tintedFrame = m_frame;
		m_tintedColor = m_color;
		return tinted;
	}
}
