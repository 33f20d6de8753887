package SSS.States.BTM;

import org.flixel.FlxG;
import org.flixel.FlxState;

import precompiler.MACRO;

/**
 * First state: opens the dialog viewer with MACRO.DIALOG_VIEWER, the main menu otherwise.
 */
public class LauncherState extends FlxState
{
	public LauncherState()
	{
	}

	/**
	 * The dialog viewer's way in; the flag is unused.
	 */
	public LauncherState(boolean _bUnused)
	{
	}

	@Override
	public void create()
	{
		FlxG.state(MACRO.DIALOG_VIEWER ? new DialogViewerState() : new MenuMainState(false, false));
	}
}
