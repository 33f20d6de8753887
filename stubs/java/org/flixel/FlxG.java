// Stand-in for the flixel engine's FlxG: the globals of the running game.
package org.flixel;

import Microsoft.Xna.Framework.Color;

public class FlxG
{
	public static int width = 1280;
	public static int height = 720;
	public static Color backColor = Color.Black();
	/**
	 * Seconds since the previous frame.
	 */
	public static float elapsed = 0.0f;
	public static FlxFade fade = new FlxFade();
	public static FlxGame Game;

	static final FlxContentManager m_content = new FlxContentManager();

	public static FlxContentManager Content()
	{
		return m_content;
	}

	/**
	 * Switches to _state at the start of the next frame.
	 */
	public static void state(FlxState _state)
	{
		Game.switchState(_state);
	}

	public static FlxState state()
	{
		return Game.m_state;
	}
}
