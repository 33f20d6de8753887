// Stand-in for the flixel engine's FlxGroup: members updated and drawn in the order they were added.
package org.flixel;

import java.awt.Graphics2D;
import java.util.concurrent.CopyOnWriteArrayList;

public class FlxGroup extends FlxObject
{
	// loader threads may add while the frame iterates
	public final CopyOnWriteArrayList<FlxObject> members = new CopyOnWriteArrayList<FlxObject>();

	public FlxObject add(FlxObject _object)
	{
		members.add(_object);
		return _object;
	}

	public void remove(FlxObject _object)
	{
		members.remove(_object);
	}

	@Override
	public void update()
	{
		for(FlxObject object : members)
		{
			object.update();
		}
	}

	@Override
	public void render(Graphics2D _g)
	{
		for(FlxObject object : members)
		{
			if(object.visible)
			{
				object.render(_g);
			}
		}
	}

	@Override
	public void destroy()
	{
		for(FlxObject object : members)
		{
			object.destroy();
		}
		members.clear();
	}
}
