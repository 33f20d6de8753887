/*
 * Tests uploading a workspace level to the community server. level() launches the game and server,
 * sets the user name, creates a level in My levels, leaves it with a key and edits its saved XML;
 * each test then starts the upload and checks the questions asked and what the server stores in
 * its folders, attribs.txt and reports.txt. stop() assumes level() started a server.
 */
package SSS.States.BTM;

import static SSS.GameHarness.*;
import static org.junit.Assert.*;

import Microsoft.Xna.Framework.Input.Keys;
import SSS.BTM.GameVars;
import SSS.BTM.PlayState;
import SSS.Managers.FileManager;
import SSS.Managers.LoginManager;
import SSS.States.BTM.OnlineLevelBrowsingState.eAskStuffType;
import SSS.Util.LevelItem;
import com.sun.net.httpserver.HttpServer;
import community.CommunityServer;
import java.awt.image.BufferedImage;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.Vector;
import java.util.zip.Inflater;
import java.util.zip.ZipFile;
import javax.imageio.ImageIO;
import org.junit.After;
import org.junit.Test;

public class UploadTest
{
	CommunityServer m_server;
	Path m_data;
	String m_dir;

	@After
	public void stop()
	{
		m_server.stop();
	}

	static OnlineLevelBrowsingState b()
	{
		return (OnlineLevelBrowsingState)state();
	}

	static void loaded()
	{
		// Waits only for m_bLoadingStuff, not for the loader thread to end.
		assertTrue(waitFor(() -> state() instanceof OnlineLevelBrowsingState && !b().m_bLoadingStuff));
	}

	static void ask(eAskStuffType _type)
	{
		assertTrue(waitFor(() -> state() instanceof OnlineLevelBrowsingState && b().m_bAskThing && b().m_askedType == _type));
	}

	/**
	 * Server up, user name (null: none given), My levels, level _name made (X) and left with _key
	 * (Escape: never played, Enter: play-tested), its text edited; returns its archive name.
	 */
	String level(String _user, String _name, Keys _key, String _from, String _to) throws Exception
	{
		m_data = Files.createTempDirectory("sss-srv");
		start();
		m_server = startServer(m_data);
		// With a null name the upload asks for one, and the returned archive name holds "@null",
		// which the first test replaces.
		LoginManager.Instance().currentUserName(_user, false);
		press(Keys.Enter);
		press(Keys.Down);
		press(Keys.Enter);
		loaded();
		press(Keys.X);
		type(_name);
		press(Keys.Enter);
		assertTrue(waitFor(() -> state() instanceof PlayState));
		press(_key);
		loaded();
		m_dir = "Community/MyWorkspace/" + _name + "#" + GameVars.UserID() + "/";
		final String path = m_dir + _name + ".xml.dat";
		final FileManager fm = FileManager.Instance();
		// With "" for both, String.replace leaves the text unchanged.
		fm.writeTextFileContent(path, true, fm.getTextFileContent(path, true).replace(_from, _to));
		return _name + "#" + GameVars.UserID() + "@" + _user + ".btm";
	}

	void png(int _size) throws Exception
	{
		// Writes a blank square PNG as btm.png; the 128 one is left out of the public archive, the
		// 256 one is packed with the level under approval.
		ImageIO.write(new BufferedImage(_size, _size, BufferedImage.TYPE_INT_ARGB), "png", userData.resolve(m_dir + "btm.png").toFile());
	}

	/**
	 * The play-first question: Enter play-tests, Enter finishes, the upload resumes by itself.
	 */
	static void playFirst()
	{
		ask(eAskStuffType.eAskStuffType_RequirePlay);
		press(Keys.Enter);
		assertTrue(waitFor(() -> state() instanceof PlayState));
		press(Keys.Enter);
		ask(eAskStuffType.eAskStuffType_LevelSubmitted);
	}

	String attribs() throws Exception
	{
		return Files.readString(m_data.resolve("attribs.txt"));
	}

	@Test
	public void newUserSubmitsNamePlayTestsUploadsThenLevelListsOnlineAndPlays() throws Exception
	{
		final String chest = "<b friendly=\"chestBTMBloc\"/>";
		// Sets the par value to 7 and adds a chest block after it.
		final String name = level(null, "Lvl", Keys.Escape, "value=\"0\"/>", "value=\"7\"/>" + chest).replace("null", "Bob");
		png(128);
		press(Keys.Y);
		ask(eAskStuffType.eAskStuffType_UserNameBeforeUpload);
		// A name of a single space is refused and the question comes back.
		press(Keys.Space);
		press(Keys.Enter);
		ask(eAskStuffType.eAskStuffType_UserNameBeforeUpload);
		type("Bob");
		press(Keys.Enter);
		// The level was left with Escape, never play-tested, so the upload requires a play first.
		playFirst();
		assertFalse(b().m_bWaitingApproval);
		assertEquals("Bob", FileManager.Instance().getTextFileContent("UserName", false));
		try(ZipFile zip = new ZipFile(m_data.resolve("public/" + name).toFile()))
		{
			assertNull(zip.getEntry("btm.png"));
			// The entry holds deflate data; a 4096-byte buffer is enough for this small level.
			final Inflater inflater = new Inflater();
			inflater.setInput(zip.getInputStream(zip.getEntry("Lvl.xml.dat")).readAllBytes());
			final byte[] xml = new byte[4096];
			assertTrue(new String(xml, 0, inflater.inflate(xml)).contains(chest));
		}
		// No votes yet, and the par of 7 from the edited XML.
		assertTrue(attribs().contains(name + "|0|0|0|7"));
		// Back in the browser after the upload, the new level is listed first with its author and
		// par from the server.
		press(Keys.Enter);
		press(Keys.Escape);
		press(Keys.Enter);
		loaded();
		final LevelItem item = b().m_levelNames.get(0);
		assertEquals("Bob", item.Author());
		assertEquals(7, item.par());
		press(Keys.Enter);
		assertTrue(waitFor(() -> state() instanceof PlayState));
	}

	@Test
	public void levelChangedSincePlayTestIsPlayedAgainAndCustomChestWaitsForApproval() throws Exception
	{
		// The chest is added after the play-test, so the upload asks for another play.
		final String name = level("Ann", "Box", Keys.Enter, "</level>", "<b friendly=\"chestBTMBloc\"/></level>");
		png(256);
		FileManager.Instance().writeTextFileContent(m_dir + "Dialogs.xml", false, "<dialogs/>");
		// The click at (1200, 30) starts the upload as Y does.
		click(1200, 30);
		playFirst();
		assertTrue(b().m_bWaitingApproval);
		try(ZipFile zip = new ZipFile(m_data.resolve("approval/" + name).toFile()))
		{
			assertNotNull(zip.getEntry("btm.png"));
			assertNotNull(zip.getEntry("Dialogs.xml"));
		}
		assertTrue(attribs().contains(name + "|0|0|1|0"));
		// An approval line is added to reports.txt with the user name and the archive name up to
		// '@'.
		assertTrue(Files.readString(m_data.resolve("reports.txt")).contains("|Ann|" + name.substring(0, name.indexOf('@')) + "|"));
	}

	@Test
	public void uploadNotCheckedTriesFiveTimesAndRemovesEntryAndStoppedServerFails() throws Exception
	{
		final String name = level("Ann", "Bad", Keys.Enter, "", "");
		// Every request to this server gets 404, and each decoded URI is recorded.
		final HttpServer http = HttpServer.create(new InetSocketAddress("localhost", 0), 0);
		final List<String> calls = new Vector<String>();
		http.createContext("/", x -> { calls.add(URLDecoder.decode(x.getRequestURI().toString(), "UTF-8")); x.sendResponseHeaders(404, -1); x.close(); });
		http.start();
		System.setProperty("sss.http", "http://localhost:" + http.getAddress().getPort() + "/");
		press(Keys.Y);
		ask(eAskStuffType.eAskStuffType_LevelSubmittedFailed);
		http.stop(0);
		// The upload tries the download check five times, then asks the server to delete the
		// entry.
		assertEquals(5, calls.stream().filter(c -> c.contains("Download")).count());
		assertTrue(calls.contains("/setBTM_Community_Delete?level=" + name));
		press(Keys.Enter);
		// With the community server stopped as well, another try also ends in failure.
		m_server.stop();
		press(Keys.Y);
		ask(eAskStuffType.eAskStuffType_LevelSubmittedFailed);
	}
}
