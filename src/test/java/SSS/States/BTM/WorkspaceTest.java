/*
 * Writes levels straight into the workspace through FileManager, opens My levels from the main
 * menu and drives it with keys and mouse, checking paging, creation, deletion, duplication,
 * play-test caching and autoplay of a level's NextLevel. A level is "<name>.xml.dat" in the folder
 * "<name>#<UserID>", built from the default content; list fields are read only after the browser's
 * loader thread ends.
 */
package SSS.States.BTM;

import static SSS.GameHarness.*;
import static org.junit.Assert.*;

import Microsoft.Xna.Framework.Input.Keyboard;
import Microsoft.Xna.Framework.Input.Keys;
import Microsoft.Xna.Framework.Input.Mouse;

import SSS.BTM.GameVars;
import SSS.BTM.PlayState;
import SSS.Managers.BTM.TextDataBase;
import SSS.Managers.FileManager;
import SSS.States.BTM.OnlineLevelBrowsingState.eAskStuffType;
import SSS.editor.DefaultLevel;

import java.nio.file.Files;

import org.junit.Test;

import precompiler.MACRO;

/**
 * The workspace ("My levels"): list, create, play-test, delete, duplicate, autoplay, return, demo.
 */
public class WorkspaceTest
{
	static String content(String _name, String _next)
	{
		// Puts _next into the empty NextLevel value; with "" the content is the default.
		return DefaultLevel.GetDefaultContent().replace("[n]", _name).replace("value=\"\"", "value=\"" + _next + "\"");
	}

	static String dir(String _name)
	{
		return "/Community/MyWorkspace/" + _name + "#" + GameVars.UserID();
	}

	static String read(String _name, String _file)
	{
		return FileManager.Instance().getTextFileContent(dir(_name) + "/" + _file + ".xml.dat", true);
	}

	static void level(String _name, String _next)
	{
		FileManager.Instance().writeTextFileContent(dir(_name) + "/" + _name + ".xml.dat", true, content(_name, _next));
	}

	/**
	 * From the main menu: Community, Down, My levels; returns the browser once its list is loaded.
	 */
	static OnlineLevelBrowsingState open()
	{
		// Parks the pointer, unpressed, at the corner before keys pick the entries.
		Mouse.setState(0, 0, false);
		press(Keys.Enter);
		press(Keys.Down);
		press(Keys.Enter);
		return loaded();
	}

	static OnlineLevelBrowsingState loaded()
	{
		assertTrue(waitFor(() -> state() instanceof OnlineLevelBrowsingState && !((OnlineLevelBrowsingState)state()).m_threadLoader.isAlive()));
		return (OnlineLevelBrowsingState)state();
	}

	static void choose(OnlineLevelBrowsingState _browser, String _name)
	{
		// At most nine Downs; the '#' in the test keeps "A" from matching a name like "AB".
		for(int i = 0; i < 9 && !_browser._getSelectedLevelName().startsWith(_name + "#"); ++i)
		{
			press(Keys.Down);
		}
	}

	/**
	 * Lets the browser's loader thread end before the next frame.
	 */
	static void join() throws InterruptedException
	{
		((OnlineLevelBrowsingState)state()).m_threadLoader.join();
	}

	static void playState(String _name)
	{
		assertTrue(waitFor(() -> state() instanceof PlayState && _name.equals(GameVars.LastCommunityEditLevelXmlName())));
	}

	@Test
	public void emptyWorkspaceShowsItsMessageAndReturnGoesBack() throws Exception
	{
		start();
		final OnlineLevelBrowsingState browser = open();
		assertTrue(browser.m_txtEmptyBank.visible);
		press(Keys.Escape);
		assertTrue(state() instanceof MenuCommunityState);
	}

	@Test
	public void levelsListInPagesOfFiveWithKeysHoverAndClick() throws Exception
	{
		start();
		for(int i = 0; i < 6; ++i)
		{
			level("L" + i, "");
		}
		final OnlineLevelBrowsingState browser = open();
		assertFalse(browser.m_txtEmptyBank.visible);
		// Six levels in pages of five give two pages, and the fifth entry is shown on the first.
		assertEquals("1/2", browser.m_txtPageInfo.text());
		assertTrue(browser.m_menuEntries[4].visible() && browser.m_cursorLeft.visible);
		for(int i = 0; i < 5; ++i)
		{
			// Five Downs run past entry 4 onto page two; Up then returns to entry 4 of page one.
			press(Keys.Down);
		}
		assertEquals("2/2", browser.m_txtPageInfo.text());
		assertFalse(browser.m_menuEntries[1].visible());
		press(Keys.Up);
		assertEquals(4, browser.m_menuEntrySelected);
		press(Keys.Right);
		assertEquals(2, browser.m_idPage);
		assertEquals(0, browser.m_menuEntrySelected);
		press(Keys.Right);
		press(Keys.Left);
		press(Keys.Left);
		assertEquals("1/2", browser.m_txtPageInfo.text());
		// Entries sit 100 pixels apart: y 344 hovers entry 2, and a click at y 444 opens the one
		// below.
		Mouse.setState(640, 344, false);
		frames(1);
		assertEquals(2, browser.m_menuEntrySelected);
		click(640, 444);
		playState(browser.m_levelNames.get(3).FriendlyLevelName());
	}

	@Test
	public void createAsksTheNameThenWritesTheDefaultLevelAndEditsIt() throws Exception
	{
		start();
		open();
		press(Keys.X);
		type("My Lvl-2");
		// Shift with OemMinus adds the '_' that ends the expected name.
		press(Keys.LeftShift, Keys.OemMinus);
		press(Keys.Enter);
		playState("My Lvl-2_");
		assertEquals(content("My Lvl-2_", ""), read("My Lvl-2_", "My Lvl-2_"));
	}

	@Test
	public void namePromptLimitsTypingRepeatsBackspaceAndIgnoresEmptyEnter() throws Exception
	{
		start();
		final OnlineLevelBrowsingState browser = open();
		click(100, 30);
		press(Keys.Enter);
		assertEquals(eAskStuffType.eAskStuffType_LevelName, browser.m_askedType);
		// Only 22 of the 26 letters are kept.
		type("abcdefghijklmnopqrstuvwxyz");
		press(Keys.F1);
		assertEquals("abcdefghijklmnopqrstuv", browser.m_txtAnwser.text());
		// Holding Back for 12 frames removes three characters, so it repeats while held but not
		// every frame.
		Keyboard.setKeyDown(Keys.Back, true);
		frames(12);
		Keyboard.setKeyDown(Keys.Back, false);
		frames(1);
		assertEquals("abcdefghijklmnopqrs", browser.m_txtAnwser.text());
		// Escape closes the prompt without creating a folder.
		press(Keys.Escape);
		frames(2);
		assertSame(browser, state());
		assertFalse(browser.m_bAskThing);
		assertEquals(0, FileManager.Instance().listDirectories("Community/MyWorkspace", "#").size());
	}

	@Test
	public void playTestFinishSavesCacheUnlocksAchievementAndAutoplaysNextLevel() throws Exception
	{
		start();
		level("A", "B");
		level("B", "");
		// The play-test cache, "<name>#<UserID>.dat" under @Packaging.
		final String cache = "Community/MyWorkspace/@Packaging/A#" + GameVars.UserID() + ".dat";
		choose(open(), "A");
		press(Keys.Enter);
		playState("A");
		// Leaving the play-test with Escape writes no cache; finishing with Enter writes it,
		// unlocks ACH_PLAYTEST and starts B.
		press(Keys.Escape);
		loaded();
		assertNull(FileManager.Instance().getTextFileContent(cache, true));
		press(Keys.Enter);
		playState("A");
		press(Keys.Enter);
		join();
		playState("B");
		assertEquals(content("A", "B"), FileManager.Instance().getTextFileContent(cache, true));
		assertTrue(Files.readString(userData.resolve("Achievements")).contains("ACH_PLAYTEST"));
	}

	/**
	 * The game's frames go on while the loader lists the workspace after a play-test.
	 */
	@Test
	public void autoplayIsNotLostWhenFramesRunDuringTheListing() throws Exception
	{
		start();
		level("A", "B");
		level("B", "");
		// folders without '#' are no levels, but make the listing last a few frames
		for(int i = 0; i < 6000; ++i)
		{
			FileManager.Instance().createFolder("Community/MyWorkspace/f" + i);
		}
		choose(open(), "A");
		press(Keys.Enter);
		playState("A");
		press(Keys.Enter);
		// Unlike join(), frames keep stepping while the loader runs.
		final Thread loader = ((OnlineLevelBrowsingState)state()).m_threadLoader;
		while(loader.isAlive())
		{
			frames(1);
		}
		playState("B");
	}

	@Test
	public void deleteAsksAndOnlyYesDeletesTheFolder() throws Exception
	{
		start();
		level("A", "");
		level("B", "");
		final OnlineLevelBrowsingState browser = open();
		choose(browser, "A");
		// N and Escape keep both levels; only Y deletes A, checked before each Delete.
		for(Keys answer : new Keys[]{ Keys.N, Keys.Escape, Keys.Y })
		{
			assertEquals(2, browser.m_levelNames.size());
			press(Keys.Delete);
			assertEquals(eAskStuffType.eAskStuffType_DeleteCreation, browser.m_askedType);
			press(answer);
		}
		assertSame(browser, state());
		assertEquals(1, browser.m_levelNames.size());
		assertNull(read("A", "A"));
		assertNotNull(read("B", "B"));
	}

	@Test
	public void deletingKeepsThePageInRangeAndTheLastLevelShowsTheEmptyMessage() throws Exception
	{
		start();
		for(int i = 0; i < 6; ++i)
		{
			level("L" + i, "");
		}
		final OnlineLevelBrowsingState browser = open();
		// Five levels left fit one page, so the page count drops to 1/1.
		press(Keys.Delete);
		press(Keys.Y);
		assertEquals("1/1", browser.m_txtPageInfo.text());
		for(int i = 0; i < 5; ++i)
		{
			press(Keys.Delete);
			press(Keys.Y);
		}
		assertTrue(browser.m_levelNames.isEmpty());
		assertTrue("no empty message", browser.m_txtEmptyBank.visible);
	}

	@Test
	public void insertDuplicatesTheLevelUnderTheNewName() throws Exception
	{
		start();
		level("Orig", "");
		OnlineLevelBrowsingState browser = open();
		// Insert asks for a name and copies the level into a new folder under it, the XML inside
		// unchanged.
		press(Keys.Insert);
		assertEquals(eAskStuffType.eAskStuffType_DuplicateCreation, browser.m_askedType);
		type("Copy");
		press(Keys.Enter);
		browser = loaded();
		assertEquals(2, browser.m_levelNames.size());
		assertEquals(content("Orig", ""), read("Copy", "Copy"));
		assertNull(read("Copy", "Orig"));
		assertNotNull(read("Orig", "Orig"));
	}

	@Test
	public void withoutDiskSavingTheDemoMessageShowsAndANewLevelIsHeldInGameVars() throws Exception
	{
		// The flag is static, so finally turns disk saving back on for other tests.
		MACRO.ALLOW_SAVE_LEVEL_ON_DISK = false;
		try
		{
			start();
			level("A", "");
			final OnlineLevelBrowsingState browser = open();
			// The level written to disk is not listed; the demo message shows instead.
			assertTrue(browser.m_txtEmptyBank.visible);
			assertEquals(TextDataBase.Instance().getText("TXT_NOTHING_HERE_DEMO"), browser.m_txtEmptyBank.text());
			press(Keys.X);
			type("Demo");
			press(Keys.Enter);
			playState("Demo");
			assertEquals("Demo", GameVars.LastLevelFakeEdit());
			assertEquals(content("Demo", ""), GameVars.LastLevelFakeEditContent());
			assertNull(read("Demo", "Demo"));
		}
		finally
		{
			MACRO.ALLOW_SAVE_LEVEL_ON_DISK = true;
		}
	}
}
