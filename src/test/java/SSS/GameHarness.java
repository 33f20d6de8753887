package SSS;

import Microsoft.Xna.Framework.Input.Keyboard;
import Microsoft.Xna.Framework.Input.Keys;
import Microsoft.Xna.Framework.Input.Mouse;

import community.CommunityServer;

import java.io.IOException;
import java.net.ServerSocket;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.function.BooleanSupplier;

import org.flixel.FlxG;
import org.flixel.FlxState;

/**
 * Runs the game as its main does, with no window: a fresh user data folder, frames stepped by hand, keys and
 * clicks given to the engine's input as the window would.
 */
public class GameHarness
{
	public static Path userData;

	/**
	 * A new game on the launcher, its user data in a new temporary folder; returns once the first menu is up.
	 */
	public static Main start() throws IOException
	{
		userData = Files.createTempDirectory("sss-user");
		System.setProperty("sss.userdata", userData.toString());
		final Main game = new Main();
		frames(3);
		return game;
	}

	/**
	 * The community server stand-in on free loopback ports, with the game's settings pointed at it.
	 */
	public static CommunityServer startServer(Path _dataDir) throws Exception
	{
		final int http = freePort();
		final int ftp = freePort();
		System.setProperty("sss.http", "http://localhost:" + http + "/");
		System.setProperty("sss.ftp", "ftp://localhost:" + ftp + "/");
		return CommunityServer.start(http, ftp, _dataDir);
	}

	public static int freePort() throws IOException
	{
		try(ServerSocket socket = new ServerSocket(0))
		{
			return socket.getLocalPort();
		}
	}

	public static void frames(int _count)
	{
		for(int i = 0; i < _count; ++i)
		{
			FlxG.Game.step(1.0f / 60.0f);
		}
	}

	/**
	 * Holds the keys down together for a frame, then lets them go.
	 */
	public static void press(Keys... _keys)
	{
		for(Keys key : _keys)
		{
			Keyboard.setKeyDown(key, true);
		}
		frames(1);
		for(Keys key : _keys)
		{
			Keyboard.setKeyDown(key, false);
		}
		frames(1);
	}

	/**
	 * Types letters, digits, spaces and '-' key by key, with Shift for capitals.
	 */
	public static void type(String _text)
	{
		for(char c : _text.toCharArray())
		{
			final Keys key = (c == ' ') ? Keys.Space : (c == '-') ? Keys.OemMinus : Keys.valueOf((Character.isDigit(c) ? "D" : "") + Character.toUpperCase(c));
			if(Character.isUpperCase(c))
			{
				press(Keys.LeftShift, key);
			}
			else
			{
				press(key);
			}
		}
	}

	public static void click(int _x, int _y)
	{
		Mouse.setState(_x, _y, true);
		frames(1);
		Mouse.setState(_x, _y, false);
		frames(1);
	}

	/**
	 * Steps frames until the condition holds (loader threads run meanwhile); false after 15 seconds.
	 */
	public static boolean waitFor(BooleanSupplier _condition)
	{
		final long end = System.currentTimeMillis() + 15000;
		while(System.currentTimeMillis() < end)
		{
			if(_condition.getAsBoolean())
			{
				return true;
			}
			frames(1);
			try
			{
				Thread.sleep(5);
			}
			catch(InterruptedException e)
			{
				return false;
			}
		}
		return false;
	}

	public static FlxState state()
	{
		return FlxG.state();
	}
}
