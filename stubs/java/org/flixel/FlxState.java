// Stand-in for the flixel engine's FlxState: one screen of the game.
package org.flixel;

import java.awt.Graphics2D;

public class FlxState
{
	public FlxGroup defaultGroup = new FlxGroup();

	public FlxObject add(FlxObject _object)
	{
		return defaultGroup.add(_object);
	}

	public void create()
	{
	}

	public void update()
	{
		defaultGroup.update();
	}

	public void render(Graphics2D _g)
	{
		defaultGroup.render(_g);
	}

	public void destroy()
	{
		defaultGroup.destroy();
	}
}
