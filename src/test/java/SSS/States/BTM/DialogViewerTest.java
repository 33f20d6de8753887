/*
 * Drives the dialog viewer state through the harness: arrows browse its six dialogs with
 * wraparound, Space steps a dialog and Enter restarts it, auto dialogs advance by time but hold
 * while the F1 help is open, Control+R reloads the test language file and Control+Enter opens the
 * game. Tests that rewrite TestLanguage.xml keep its original bytes in m_testLanguage, and restore
 * writes them back after each test, even a failed one.
 */
package SSS.States.BTM;

import static SSS.GameHarness.*;
import static SSS.States.BTM.MenusTest.shown;
import static org.junit.Assert.*;

import Microsoft.Xna.Framework.Input.Keys;

import SSS.Managers.BTM.TextDataBase;

import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;

import org.flixel.FlxG;
import org.junit.After;
import org.junit.Test;

import precompiler.MACRO;

public class DialogViewerTest
{
	static final Path TEST_LANGUAGE = Paths.get("Content/DialogViewerData/TestLanguage.xml");
	byte[] m_testLanguage;

	@After
	public void restore() throws Exception
	{
		// Null when the test never read the file, so nothing is written back.
		if(m_testLanguage != null)
		{
			Files.write(TEST_LANGUAGE, m_testLanguage);
		}
	}

	static DialogViewerState _viewer() throws Exception
	{
		// The flags are static and shared by every test, so each launch sets both;
		// LOCALISATION_TESTER is cleared so the skip test can see it turned on.
		MACRO.DIALOG_VIEWER = true;
		MACRO.LOCALISATION_TESTER = false;
		start();
		frames(1);
		// Null instead of a failed cast when the launch ends elsewhere, as in the skip test, which
		// lands on the main menu.
		return (state() instanceof DialogViewerState) ? (DialogViewerState)state() : null;
	}

	/**
	 * Steps with Right to that dialog.
	 */
	static void _goTo(DialogViewerState _viewer, String _id)
	{
		while(!_viewer.m_allDialogsID.get(_viewer.m_currentDialog).equals(_id))
		{
			press(Keys.Right);
		}
	}

	static String _info(DialogViewerState _viewer)
	{
		// Each visible text ends in "\n" as shown() builds it, so the info reads as lines.
		return shown(_viewer.m_info) + shown(_viewer.m_infoTextID);
	}

	@Test
	public void arrowsBrowseWrappingAndEscapeExits() throws Exception
	{
		final DialogViewerState v = _viewer();
		assertEquals(6, v.m_allDialogsID.size());
		// Left from dialog 0 wraps to the last, 5, and Right from 5 wraps back to 0.
		press(Keys.Left);
		assertEquals(5, v.m_currentDialog);
		press(Keys.Right);
		assertEquals(0, v.m_currentDialog);
		// Up and Down move by two with wraparound: 0 - 2 gives 4, and 4 + 2 + 2 = 8 gives 2 of
		// six.
		press(Keys.Up);
		assertEquals(4, v.m_currentDialog);
		press(Keys.Down);
		press(Keys.Down);
		assertEquals(2, v.m_currentDialog);
		_goTo(v, "community_tips");
		// The info line counts from 1, hence the added one.
		final int position = v.m_allDialogsID.indexOf("community_tips") + 1;
		assertEquals("Playing dialog \"community_tips\" (" + position + "/6)\ndialog requiring validation with 4 steps\ncurrent text: TXT_DLG_COMMUNITY_1 (1/4)\n", _info(v));
		press(Keys.Escape);
		assertFalse(FlxG.Game.isRunning());
	}

	@Test
	public void spaceStepsValidationDialogAndEnterRestarts() throws Exception
	{
		final DialogViewerState v = _viewer();
		_goTo(v, "intro");
		// Gives the first text 300 frames to appear before it is checked.
		frames(300);
		assertTrue(shown(v.defaultGroup).contains("Welcome, explorer!\n"));
		press(Keys.Space);
		assertTrue(shown(v.defaultGroup).contains("A chest is hidden in some levels.\nWill you find it?\n"));
		assertTrue(_info(v).endsWith("TXT_DLG_INTRO_2 (2/3)\n"));
		press(Keys.Enter);
		assertTrue(_info(v).endsWith("TXT_DLG_INTRO_1 (1/3)\n"));
		// From 1/3 three steps pass 2/3 and 3/3 and end the dialog, after which no text of it is
		// left on screen.
		press(Keys.Space);
		press(Keys.Space);
		press(Keys.Space);
		assertTrue(_info(v).startsWith("Just played dialog \"intro\""));
		assertFalse(shown(v.defaultGroup).contains("Good luck!"));
	}

	@Test
	public void autoDialogStepsOnByItselfAndWaitsUnderHelp() throws Exception
	{
		final DialogViewerState v = _viewer();
		_goTo(v, "welcome_back");
		assertTrue(_info(v).endsWith("dialog auto with 3 steps\ncurrent text: TXT_DLG_WELCOME_BACK_1 (1/3)\n"));
		press(Keys.F1);
		assertTrue(shown(v.defaultGroup).contains("F1: Toggle this help"));
		// Still at 1/3 after 600 frames, so an auto dialog does not step while the help is open.
		frames(600);
		assertTrue(_info(v).endsWith("(1/3)\n"));
		press(Keys.F1);
		assertFalse(shown(v.defaultGroup).contains("F1: Toggle this help"));
		frames(100);
		assertTrue(_info(v).endsWith("TXT_DLG_WELCOME_BACK_2 (2/3)\n"));
		frames(300);
		assertTrue(_info(v).startsWith("Just played dialog \"welcome_back\""));
	}

	@Test
	public void controlRAppliesTestLanguageAndControlEnterLaunchesGameWithTester() throws Exception
	{
		final DialogViewerState v = _viewer();
		_goTo(v, "intro");
		// Switching to French by hand shows the French text; Control+R then reloads the test
		// language file, which names English.
		TextDataBase.Instance().LangageId("fr", true);
		v.m_dialogManager.forceRefresh();
		assertTrue(shown(v.defaultGroup).contains("Bienvenue, explorateur !\n"));
		press(Keys.LeftControl, Keys.R);
		assertTrue(shown(v.defaultGroup).contains("Welcome, explorer!\n"));
		press(Keys.LeftControl, Keys.Enter);
		frames(1);
		assertEquals(MenuMainState.class, state().getClass());
		m_testLanguage = Files.readAllBytes(TEST_LANGUAGE);
		// m_testLanguage is kept before the write, so restore can undo the edit even if a later
		// assertion fails.
		Files.write(TEST_LANGUAGE, new String(m_testLanguage, "UTF-8").replace("language value=\"en\"", "language value=\"fr\"").getBytes("UTF-8"));
		// RightControl works like LeftControl, and the reload applies inside the game's menus too.
		press(Keys.RightControl, Keys.R);
		assertTrue(shown(state().defaultGroup).contains("Communauté\n"));
		press(Keys.Enter);
		assertTrue(shown(state().defaultGroup).contains("Niveaux en ligne\n"));
		// The file is put back before the next reload, which turns the menu back to English.
		Files.write(TEST_LANGUAGE, m_testLanguage);
		press(Keys.LeftControl, Keys.R);
		assertTrue(shown(state().defaultGroup).contains("Online levels\n"));
	}

	@Test
	public void directlySkipToGameOpensTheMainMenu() throws Exception
	{
		m_testLanguage = Files.readAllBytes(TEST_LANGUAGE);
		// With directlySkipToGame set the viewer is skipped entirely, so _viewer returns null and
		// the main menu opens in French with the tester switched on.
		Files.write(TEST_LANGUAGE, new String(m_testLanguage, "UTF-8").replace("directlySkipToGame value=\"0\"", "directlySkipToGame value=\"1\"").replace("language value=\"en\"", "language value=\"fr\"").getBytes("UTF-8"));
		_viewer();
		assertEquals(MenuMainState.class, state().getClass());
		assertTrue(shown(state().defaultGroup).contains("Communauté\n"));
		assertTrue(MACRO.LOCALISATION_TESTER);
	}
}
