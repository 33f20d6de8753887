// Stand-in for the flixel engine's FlxObject: a positioned thing that updates and draws.
package org.flixel;

import java.awt.Graphics2D;

public class FlxObject
{
	public float x, y, width, height;
	public boolean visible = true;

	public void update()
	{
	}

	public void render(Graphics2D _g)
	{
	}

	public void destroy()
	{
	}
}
