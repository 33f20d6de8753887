/*
 * Draws one menu line as a plain rectangle with centred text on a layer group, and gives its box
 * for mouse tests. positionateAt places the bar and text by the bar's centre. select highlights
 * the bar and bounces its scale through the shared TweenManager.
 */
package SSS.UI;

import Microsoft.Xna.Framework.Color;
import Microsoft.Xna.Framework.Vector2;

import SSS.Events.CallbackSimple;
import SSS.SssGroup;
import SSS.Tween.TweenManager;
import SSS.Tween.TweenManager.EaseType;

import org.flixel.FlxSprite;
import org.flixel.FlxText;
import org.flixel.FlxText.FlxJustification;

/**
 * One menu line: a bar with a text, added to a layer. The selected entry is highlighted.
 */
public class MainMenuEntry
{
	public enum eType
	{
		MainMenuEntry, OnlineLevelEntry, LocalLevelEntry, CommunityTab
	}

	FlxSprite m_bar;
	FlxText m_text;
	TweenManager m_tweenManager;

	/**
	 * The three Object arguments are unused by these menus.
	 */
	public MainMenuEntry(int _id, SssGroup _layer, TweenManager _tweenManager, eType _type, Object _unused1, Object _unused2, Object _unused3, float _txtScale)
	{
		m_tweenManager = _tweenManager;
		// Tabs are 130x36, main menu entries 520x60 and level entries 640x80.
		final int barWidth = (_type == eType.CommunityTab) ? 130 : (_type == eType.MainMenuEntry) ? 520 : 640;
		final int barHeight = (_type == eType.CommunityTab) ? 36 : (_type == eType.MainMenuEntry) ? 60 : 80;
		m_bar = new FlxSprite();
		m_bar.createGraphic(barWidth, barHeight, Color.White());
		// The text box is as wide as the bar, so centred text placed at the bar's x is centred on
		// the bar.
		m_text = new FlxText(0, 0, barWidth);
		m_text.alignment = FlxJustification.Center;
		m_text.color(Color.Black());
		m_text.scale(2.5f * _txtScale);
		_layer.add(m_bar);
		_layer.add(m_text);
	}

	public void positionateAt(float _centerX, float _centerY)
	{
		m_bar.x = _centerX - m_bar.width * 0.5f;
		m_bar.y = _centerY - m_bar.height * 0.5f;
		m_text.x = m_bar.x;
		m_text.y = _centerY - m_text.height * 0.5f;
	}

	public void setText(String _text)
	{
		// The centre is read from the bar before the text changes, so the text stays centred if
		// the new text has a different height.
		final float centerY = getCenterY();
		m_text.text(_text);
		m_text.y = centerY - m_text.height * 0.5f;
	}

	public void setTextColor(Color _color)
	{
		m_text.color(_color);
	}

	public void changeBarColor(Color _color)
	{
		m_bar.color(_color);
	}

	public void visible(boolean _bVisible)
	{
		m_bar.visible = _bVisible;
		m_text.visible = _bVisible;
	}

	/**
	 * Reports the bar only; visible(boolean) keeps the text in step with it.
	 */
	public boolean visible()
	{
		return m_bar.visible;
	}

	public void select()
	{
		m_bar.color(Color.YellowSub());
		// Dropping a running bounce first keeps two scale tweens from fighting; the bar then eases
		// from 1.1 back to 1 in 0.3 s.
		m_tweenManager.RemoveTweenable(m_bar);
		m_bar.scale(1.1f);
		m_tweenManager.ToScale(m_bar, Vector2.One(), 0.3f, EaseType.EASE_OUTBOUNCE, 0, (CallbackSimple)null);
	}

	public void unselect()
	{
		m_bar.color(Color.White());
	}

	public float getLeftX()
	{
		return m_bar.x;
	}

	public float getRightX()
	{
		return m_bar.x + m_bar.width;
	}

	public float getCenterY()
	{
		return m_bar.y + m_bar.height * 0.5f;
	}

	/**
	 * Whether the point is on the bar.
	 */
	public boolean contains(float _x, float _y)
	{
		return _x >= m_bar.x && _x < getRightX() && _y >= m_bar.y && _y < m_bar.y + m_bar.height;
	}
}
