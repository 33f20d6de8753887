// Stand-in for the flixel engine's fade callback.
package org.flixel;

public interface FlxFadeListener
{
	void fadeComplete(Object _sender, Object _e);
}
