package SSS;

import SSS.States.BTM.LauncherState;
import SSS.Util.InputManager;

import org.flixel.FlxGame;

/**
 * The game: starts on the launcher and reads the input once a frame before the state.
 */
public class Main extends FlxGame
{
	public Main()
	{
		super(new LauncherState());
	}

	@Override
	protected void updateInput()
	{
		InputManager.update();
	}

	public static void main(String[] _args)
	{
		new Main().run();
	}
}
