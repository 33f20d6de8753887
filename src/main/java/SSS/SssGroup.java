/*
 * Adds nothing to FlxGroup; the main menu uses one as the layer that holds its entry sprites.
 */
package SSS;

import org.flixel.FlxGroup;

public class SssGroup extends FlxGroup
{
}
