/*
 * Tests the online level browser against a local community server seeded in setUp with public
 * archives, a featured list and attribute lines, plus archives already in the user's downloads
 * folder. Each test opens the browser from the main menu, waits until its loader thread ends, then
 * checks the merged list, icons, votes, reports, deletion and play by reading the browser's fields
 * and the server's files. Static browser lists and the GameVars community names are cleared before
 * start() because they outlive a single test.
 */
package SSS.States.BTM;

import static SSS.GameHarness.*;
import static SSS.States.BTM.OnlineLevelBrowsingState.eAskStuffType.*;
import static org.junit.Assert.*;

import Microsoft.Xna.Framework.Color;
import Microsoft.Xna.Framework.Input.Keys;

import SSS.BTM.GameVars;
import SSS.BTM.PlayState;
import SSS.Managers.BTM.TextDataBase;
import SSS.Managers.FileManager;
import SSS.Managers.LoginManager;
import SSS.UI.MainMenuEntry;
import SSS.Util.LevelItem;
import SSS.editor.DefaultLevel;

import community.CommunityServer;

import java.io.IOException;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.attribute.FileTime;
import java.util.stream.Collectors;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.flixel.FlxObject;
import org.flixel.FlxText;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;

/**
 * Online levels. Server: Alpha (featured, 3 up 1 down, chest, par 2), Mine1 (NextLevel Mine2), Mine2 (both the
 * user's), Future (Version 9.9), Bravo (0 up 5 down, chest, par 4); downloaded: Cove (local only), Bravo (older).
 */
public class OnlineLevelsTest
{
	CommunityServer m_server;
	Path m_srv;

	@Before
	public void setUp() throws Exception
	{
		// Static fields survive between tests in one JVM, so a previous tab or finished level
		// would leak in.
		OnlineLevelBrowsingState.m_tabSelected = 0;
		OnlineLevelBrowsingState.m_finishedLevels.clear();
		OnlineLevelBrowsingState.m_finishedLevelsAttribs.clear();
		GameVars.LastCommunityPlayedLevelArchiveName(null);
		GameVars.NextCommunityAutoplayLevelName(null);
		start();
		// The suffix matches the name#id@author form of the other archives, so Mine1 and Mine2
		// count as the user's own.
		final String me = "#" + GameVars.UserID() + "@" + LoginManager.Instance().currentUserName();
		m_srv = Files.createTempDirectory("sss-srv");
		final Path pub = m_srv.resolve("public");
		// The number is the file's date; higher is newer, ordering the list Cove 9, Alpha 8 down
		// to Bravo 4, and the downloaded Bravo at 1 is older than the server's.
		btm(dl(), "Cove#7@eve", 9);
		btm(pub, "Alpha#42@bob", 8);
		// Replaces the empty NextLevel value, so finishing Mine1 leads to Mine2.
		btm(pub, "Mine1" + me, 7, "value=\"\"", "value=\"Mine2\"");
		btm(pub, "Mine2" + me, 6);
		// Swaps the game's version for 9.9, a level from a newer game.
		btm(pub, "Future#42@bob", 5, "value=\"" + GameVars.GameVersion() + "\"", "value=\"9.9\"");
		btm(pub, "Bravo#42@bob", 4);
		btm(dl(), "Bravo#42@bob", 1);
		Files.writeString(m_srv.resolve("featured.txt"), "Alpha#42@bob.btm\n");
		// The rating tests expect these counts to change on the server: Alpha's up count 3 to 4,
		// Bravo's down count 5 to 6.
		Files.writeString(m_srv.resolve("attribs.txt"), "Alpha#42@bob.btm|3|1|1|2\nBravo#42@bob.btm|0|5|1|4\n");
		m_server = startServer(m_srv);
	}

	@After
	public void tearDown()
	{
		// Null when the server-down test stopped and cleared it itself.
		if(m_server != null)
		{
			m_server.stop();
		}
	}

	/**
	 * A level packaged as the upload does: <name>.xml.dat, the compressed level XML, in <file>.btm.
	 */
	static void btm(Path _dir, String _file, long _date, String... _edits) throws Exception
	{
		// The level name is the part before '#', e.g. "Mine1" from "Mine1#<id>@<user>".
		final String name = _file.substring(0, _file.indexOf('#'));
		String xml = DefaultLevel.GetDefaultContent().replace("[n]", name);
		// Edits are read as from/to pairs; String.replace changes every match.
		for(int i = 0; i < _edits.length; i += 2)
		{
			xml = xml.replace(_edits[i], _edits[i + 1]);
		}
		Files.createDirectories(_dir);
		final Path path = _dir.resolve(_file + ".btm");
		try(ZipOutputStream zip = new ZipOutputStream(Files.newOutputStream(path)))
		{
			zip.putNextEntry(new ZipEntry(name + ".xml.dat"));
			zip.write(FileManager.Instance().compressData(xml.getBytes()));
		}
		// Dates only need an order: 9 becomes 9,000,000 ms, and a re-download is seen by a time
		// above Bravo's 4,000,000.
		Files.setLastModifiedTime(path, FileTime.fromMillis(_date * 1000000));
	}

	static Path dl()
	{
		return userData.resolve("Community/CommunityLevels");
	}

	/**
	 * "" when the file is missing.
	 */
	static String read(Path _path)
	{
		try
		{
			return Files.readString(_path);
		}
		catch(IOException e)
		{
			return "";
		}
	}

	static OnlineLevelBrowsingState b()
	{
		return (state() instanceof OnlineLevelBrowsingState) ? (OnlineLevelBrowsingState)state() : null;
	}

	/**
	 * The browser once its loader thread is done.
	 */
	static OnlineLevelBrowsingState loaded()
	{
		// Both the flag and the thread's end are awaited, so the list fields are final when read.
		assertTrue(waitFor(() -> b() != null && !b().m_bLoadingStuff && !b().m_threadLoader.isAlive()));
		return b();
	}

	/**
	 * Main menu: Community, Online levels.
	 */
	static OnlineLevelBrowsingState open()
	{
		// Enter on the main menu opens Community; enter() then opens Online levels, the first
		// entry.
		press(Keys.Enter);
		return enter();
	}

	/**
	 * From the community menu.
	 */
	static OnlineLevelBrowsingState enter()
	{
		press(Keys.Enter);
		return loaded();
	}

	static String names()
	{
		return b().m_levelNames.stream().map(LevelItem::FriendlyLevelName).collect(Collectors.joining(","));
	}

	static void play(String _name)
	{
		press(Keys.Enter);
		assertTrue(waitFor(() -> state() instanceof PlayState && _name.equals(GameVars.LastCommunityPlayedLevelXmlName())));
	}

	static Color nameColor(int _slot) throws Exception
	{
		// m_text is private to MainMenuEntry, so it is read by reflection.
		final Field text = MainMenuEntry.class.getDeclaredField("m_text");
		text.setAccessible(true);
		return ((FlxText)text.get(b().m_menuEntries[_slot])).color();
	}

	@Test
	public void listMergesDownloadsAndServerNewestFirstWithIconsAndPages() throws Exception
	{
		final OnlineLevelBrowsingState b = open();
		// The downloaded and server copies of Bravo merge into one entry, six names from seven
		// archives.
		assertEquals("Cove,Alpha,Mine1,Mine2,Future,Bravo", names());
		// Six levels in pages of five give two pages.
		assertEquals("1/2", b.m_txtPageInfo.text());
		assertTrue(b.m_localIcons[0].visible && !b.m_onlineIcons[0].visible && !b.m_featuredIcons[0].visible && !b.m_chestIcons[0].visible && !b.m_starIcons[0].visible);
		assertTrue(b.m_onlineIcons[1].visible && !b.m_localIcons[1].visible && b.m_featuredIcons[1].visible && b.m_chestIcons[1].visible && b.m_starIcons[1].visible);
		assertEquals("3 1 bob", b.m_txtThumbUp[1].text() + " " + b.m_txtThumbDown[1].text() + " " + b.m_txtLevelAutor[1].text());
		assertFalse(b.m_updateAvailableIcons[0].visible);
		press(Keys.Right);
		assertEquals("2/2", b.m_txtPageInfo.text());
		// Bravo on page two is local and its server copy newer, so its update icon shows; slot 1
		// has no level and is hidden.
		assertTrue(b.m_localIcons[0].visible && b.m_updateAvailableIcons[0].visible && !b.m_menuEntries[1].visible());
		assertEquals(Color.Red(), nameColor(0));
	}

	@Test
	public void tabsByKeysAndClickShowTheirLevels()
	{
		open();
		// PageUp shows the user's own levels, and each PageDown moves to the next tab: all,
		// featured, then a list starting Alpha and ending Bravo.
		press(Keys.PageUp);
		loaded();
		assertEquals("Mine1,Mine2", names());
		press(Keys.PageDown);
		loaded();
		assertEquals("Cove,Alpha,Mine1,Mine2,Future,Bravo", names());
		press(Keys.PageDown);
		loaded();
		assertEquals("Alpha", names());
		press(Keys.PageDown);
		loaded();
		assertTrue(names().matches("Alpha,.*,Bravo"));
		// The click at (790, 80) picks the downloads tab.
		click(790, 80);
		loaded();
		assertEquals("Cove,Bravo", names());
	}

	@Test
	public void searchFiltersInAnyCaseAndEmptyRestores()
	{
		open();
		press(Keys.X);
		// Lowercase "lph" finds "Alpha", so the match ignores case.
		type("lph");
		press(Keys.Enter);
		assertEquals("Alpha", names());
		// The click reopens the search, and Enter on empty text brings back all six.
		click(40, 30);
		press(Keys.Enter);
		assertEquals(6, b().m_levelNames.size());
	}

	@Test
	public void selectDownloadsOutdatedLevelThenPlaysAndUpToDateCopyPlaysAtOnce() throws Exception
	{
		open();
		press(Keys.Right);
		play("Bravo");
		// Playing the outdated Bravo downloads it again, giving the file a new time past the old
		// one.
		assertTrue(Files.getLastModifiedTime(dl().resolve("Bravo#42@bob.btm")).toMillis() > 4000000);
		press(Keys.Escape);
		loaded();
		press(Keys.Down);
		play("Cove");
	}

	@Test
	public void finishingAsksRatingSendsVoteAndShowsDoneChestAndParNowAndAfterRestart() throws Exception
	{
		open();
		press(Keys.Down);
		play("Alpha");
		press(Keys.Up);
		press(Keys.Up);
		press(Keys.Up);
		press(Keys.C);
		press(Keys.Enter);
		// After the level ends the browser comes back asking for a rating; Y sends an up vote,
		// raising Alpha's up count from 3 to 4.
		assertTrue(waitFor(() -> b() != null && b().m_bAskThing && b().m_askedType == eAskStuffType_Rate));
		press(Keys.Y);
		assertTrue(waitFor(() -> read(m_srv.resolve("attribs.txt")).contains("Alpha#42@bob.btm|4|1|")));
		assertEquals("4", b().m_txtThumbUp[0].text());
		assertEquals("Alpha#42@bob", read(dl().resolve("_Done")));
		assertEquals("Alpha#42@bob|1|3", read(dl().resolve("_DoneAttribs")));
		// The second visit clears the static finished lists, so the marks must come back from the
		// _Done files on disk.
		for(int visit = 0; visit < 2; ++visit)
		{
			if(visit > 0)
			{
				press(Keys.Escape);
				OnlineLevelBrowsingState.m_finishedLevels.clear();
				OnlineLevelBrowsingState.m_finishedLevelsAttribs.clear();
				enter();
			}
			assertTrue(names().startsWith("Alpha,"));
			assertEquals(new Color(215, 154, 0, 255), nameColor(0));
			assertEquals(Color.White(), b().m_chestIcons[0].color());
			assertEquals(new Color(0, 255, 0, 255), b().m_starIcons[0].color());
		}
	}

	@Test
	public void skipSendsNoVoteDownVoteCountsAndBelowParRecordsOnlyDone() throws Exception
	{
		open();
		press(Keys.Right);
		// S skips without a vote and N sends a down vote, so Bravo's down count rises by one, 5 to
		// 6, and its up count stays 0.
		for(Keys answer : new Keys[]{ Keys.S, Keys.N })
		{
			play("Bravo");
			press(Keys.Up);
			press(Keys.Enter);
			assertTrue(waitFor(() -> b() != null && b().m_bAskThing));
			press(answer);
		}
		assertTrue(waitFor(() -> read(m_srv.resolve("attribs.txt")).contains("Bravo#42@bob.btm|0|6|")));
		assertEquals("Bravo#42@bob", read(dl().resolve("_Done")));
		assertFalse(Files.exists(dl().resolve("_DoneAttribs")));
		// A gray star, and no _DoneAttribs written, when the par is missed.
		assertEquals(new Color(0.2f, 0.2f, 0.2f), b().m_starIcons[0].color());
	}

	@Test
	public void ownLevelStartsItsNextLevelAfterFinishing()
	{
		open();
		// Two Downs from Cove select Mine1; finishing it starts Mine2, which is downloaded first.
		press(Keys.Down);
		press(Keys.Down);
		play("Mine1");
		press(Keys.Enter);
		assertTrue(waitFor(() -> state() instanceof PlayState && "Mine2".equals(GameVars.LastCommunityPlayedLevelXmlName())));
		assertTrue(Files.exists(dl().resolve("Mine2#" + GameVars.UserID() + "@" + LoginManager.Instance().currentUserName() + ".btm")));
	}

	@Test
	public void reportIsSentAndEmptyReportIsNot() throws Exception
	{
		open();
		// Y opens the report prompt; the line written holds the user ID, user name, archive and
		// text.
		press(Keys.Y);
		type("Too hard");
		press(Keys.Enter);
		// The click opens the report prompt again, and Enter on empty text adds nothing, so
		// reports.txt keeps one line.
		click(1200, 30);
		assertEquals(eAskStuffType_Report, b().m_askedType);
		press(Keys.Enter);
		assertEquals(GameVars.UserID() + "|" + LoginManager.Instance().currentUserName() + "|Cove#7@eve.btm|Too hard\n", read(m_srv.resolve("reports.txt")));
	}

	@Test
	public void deleteRemovesDownloadedCopyAndOnlineLevelStaysListed()
	{
		final OnlineLevelBrowsingState b = open();
		press(Keys.Right);
		// Deleting Bravo removes only its downloaded copy, so it stays listed as online; Cove
		// exists only locally and leaves the list, and five levels fit one page.
		press(Keys.Delete);
		assertFalse(Files.exists(dl().resolve("Bravo#42@bob.btm")));
		assertTrue(names().endsWith("Bravo") && b.m_onlineIcons[0].visible && !b.m_localIcons[0].visible);
		press(Keys.Left);
		press(Keys.Delete);
		assertFalse(Files.exists(dl().resolve("Cove#7@eve.btm")));
		assertEquals("Alpha,Mine1,Mine2,Future,Bravo", names());
		assertEquals("1/1", b.m_txtPageInfo.text());
	}

	@Test
	public void levelFromNewerGameComesBackWithUpdateMessage()
	{
		open();
		// Four Downs from Cove reach Future; Enter refuses it and shows the game's version before
		// 9.9.
		for(int i = 0; i < 4; ++i)
		{
			press(Keys.Down);
		}
		press(Keys.Enter);
		assertTrue(waitFor(() -> b() != null && b().m_bAskThing && b().m_askedType == eAskStuffType_LevelFromTheFuture));
		assertEquals(TextDataBase.Instance().getText("TXT_LVL_REQUIRE_GAME_UPDATE"), b().m_txtAskQuestion.text());
		assertTrue(b().m_txtAnwser.text().matches(".*" + GameVars.GameVersion() + ".*9\\.9.*"));
	}

	@Test
	public void newsLineScrolls()
	{
		open();
		// The news text is found by its content; a smaller x after five frames shows it moving
		// left.
		final FlxObject news = b().defaultGroup.members.stream().filter(o -> o instanceof FlxText && ((FlxText)o).text().equals(TextDataBase.Instance().getText("TXT_NEWS"))).findFirst().get();
		final float x = news.x;
		frames(5);
		assertTrue(news.x < x);
	}

	@Test
	public void serverDownStillListsDownloadsWithSavedAttributes()
	{
		open();
		// With the server stopped, Alpha cannot be fetched and the browser returns to its list
		// with the selection kept.
		m_server.stop();
		m_server = null;
		press(Keys.Down);
		press(Keys.Enter);
		assertTrue(loaded().m_entriesLayer.visible && b().m_menuEntrySelected == 1);
		press(Keys.Escape);
		// Reopened without a server, only the downloads are listed, and Bravo keeps its down
		// count, chest and star from the saved attributes.
		final OnlineLevelBrowsingState b = enter();
		assertEquals("Cove,Bravo", names());
		assertTrue(b.m_txtThumbDown[1].text().equals("5") && b.m_chestIcons[1].visible && b.m_starIcons[1].visible);
	}
}
