/*
 * Checks the main menu, the community menu and the community placeholder through keys, hover and
 * clicks. shown() flattens the visible texts of an object tree into lines, and the other test
 * classes use it to assert what is on screen.
 */
package SSS.States.BTM;

import static SSS.GameHarness.*;
import static org.junit.Assert.*;

import Microsoft.Xna.Framework.Input.Keys;
import Microsoft.Xna.Framework.Input.Mouse;

import org.flixel.FlxG;
import org.flixel.FlxGroup;
import org.flixel.FlxObject;
import org.flixel.FlxText;
import org.junit.After;
import org.junit.Test;

import precompiler.MACRO;

public class MenusTest
{
	@After
	public void resetFlags()
	{
		// The flag is static, so a placeholder test would otherwise leave it on for later tests.
		MACRO.COMMUNITY_PLACEHOLDER = false;
	}

	/**
	 * The texts shown by the object and its visible members, one a line.
	 */
	static String shown(FlxObject _object)
	{
		String texts = "";
		// A hidden object yields nothing, and a hidden group hides all its members, visible or
		// not.
		if(_object.visible && _object instanceof FlxText)
		{
			texts = ((FlxText)_object).text() + "\n";
		}
		else if(_object.visible && _object instanceof FlxGroup)
		{
			for(FlxObject member : ((FlxGroup)_object).members)
			{
				texts += shown(member);
			}
		}
		return texts;
	}

	@Test
	public void startOpensMainMenuAndKeysReachCommunityBackAndWorkspace() throws Exception
	{
		start();
		assertEquals(MenuMainState.class, state().getClass());
		press(Keys.Enter);
		assertTrue(state() instanceof MenuCommunityState);
		press(Keys.Escape);
		assertEquals(MenuMainState.class, state().getClass());
		press(Keys.Enter);
		press(Keys.Down);
		press(Keys.Enter);
		// Down then Enter in the community menu opens the browser on the workspace, not online
		// browsing.
		assertFalse(((OnlineLevelBrowsingState)state()).m_bOnlineBrowsing);
	}

	@Test
	public void hoverSelectsAndClickOpensEntries() throws Exception
	{
		start();
		// Moving the pointer without a button selects by hover alone.
		Mouse.setState(640, 480, false);
		frames(1);
		assertEquals(1, ((MenuMainState)state()).m_selected);
		click(640, 380);
		// The lower-left click leaves the community menu for the main menu.
		click(30, 640);
		assertEquals(MenuMainState.class, state().getClass());
		click(640, 380);
		assertTrue(state() instanceof MenuCommunityState);
		click(640, 380);
		assertTrue(((OnlineLevelBrowsingState)state()).m_bOnlineBrowsing);
	}

	@Test
	public void quitClosesTheProgram() throws Exception
	{
		start();
		// Up then Enter picks the quit entry, which stops the game loop.
		press(Keys.Up);
		press(Keys.Enter);
		assertFalse(FlxG.Game.isRunning());
	}

	@Test
	public void placeholderReturnsToMainMenuByKeysAndAfterItsDuration() throws Exception
	{
		MACRO.COMMUNITY_PLACEHOLDER = true;
		start();
		press(Keys.Enter);
		final String texts = shown(state().defaultGroup);
		assertTrue(texts.contains("Ooops\n") && texts.contains("The community is not available yet.\n"));
		// Y leaves the placeholder up; Escape or Enter return to the main menu.
		press(Keys.Y);
		assertTrue(state() instanceof CommunityPlaceHolder);
		press(Keys.Escape);
		assertEquals(MenuMainState.class, state().getClass());
		press(Keys.Enter);
		press(Keys.Enter);
		assertEquals(MenuMainState.class, state().getClass());
		press(Keys.Enter);
		// The placeholder stays 590 frames and must leave within 20 more, through the launcher for
		// one frame before the main menu.
		frames(590);
		assertTrue(state() instanceof CommunityPlaceHolder);
		for(int i = 0; i < 20 && state() instanceof CommunityPlaceHolder; ++i)
		{
			frames(1);
		}
		assertTrue(state() instanceof LauncherState);
		frames(1);
		assertEquals(MenuMainState.class, state().getClass());
	}
}
