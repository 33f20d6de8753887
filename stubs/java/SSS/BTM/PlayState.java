// Stand-in for the real game and level editor (SSS.BTM.PlayState): it reads the level the way the
// community browser stored it, shows its name, the mode and the keys, and lets the tester act the
// outcome (result value, custom chest, finish or leave) before going back to the browser.
package SSS.BTM;

import Microsoft.Xna.Framework.Color;
import Microsoft.Xna.Framework.Input.Keys;

import SSS.Managers.FileManager;
import SSS.States.BTM.OnlineLevelBrowsingState;
import SSS.States.BTM.OnlineLevelBrowsingState.eLoadAction;
import SSS.Util.InputManager;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.InflaterInputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

import org.flixel.FlxG;
import org.flixel.FlxState;
import org.flixel.FlxText;
import org.flixel.FlxText.FlxJustification;

import precompiler.MACRO;

public class PlayState extends FlxState
{
	boolean m_bPlay;
	boolean m_bEdit;
	String m_levelXmlName;
	String m_folder;

	/**
	 * The level text, null when it could not be read.
	 */
	String m_levelContent;

	/**
	 * The level's Version when it is newer than the game, null otherwise.
	 */
	String m_futureVersion;

	int m_result = 0;
	boolean m_bChestFound = false;

	FlxText m_txtResult;
	FlxText m_txtChest;

	/**
	 * (true, false) plays a downloaded level, (false, true) edits a workspace level, (true, true)
	 * play-tests a workspace level before upload. _folder is the community folder ("Community").
	 */
	public PlayState(boolean _bPlay, boolean _bEdit, String _levelXmlName, String _folder)
	{
		super();
		m_bPlay = _bPlay;
		m_bEdit = _bEdit;
		m_levelXmlName = _levelXmlName;
		m_folder = _folder;
	}

	@Override
	public void create()
	{
		super.create();

		m_levelContent = (m_bEdit) ? _readWorkspaceLevel() : _readDownloadedLevel();

		final String version = _levelProperty("Version");
		if(version != null && version.length() > 0 && _compareVersions(version, GameVars.GameVersion()) > 0)
		{
			m_futureVersion = version;
		}

		String mode = "PLAY (downloaded level)";
		if(m_bPlay && m_bEdit)
		{
			mode = "PLAY-TEST (workspace level, before upload)";
		}
		else
		if(m_bEdit)
		{
			mode = "EDIT (workspace level)";
		}
		if(m_levelContent == null)
		{
			mode += " - level not found";
		}

		_addText(m_levelXmlName, FlxG.height * 0.2f, 3.0f, Color.YellowSub());
		_addText(mode, FlxG.height * 0.3f, 2.0f, Color.White());
		m_txtResult = _addText("", FlxG.height * 0.45f, 2.0f, Color.White());
		m_txtChest = _addText("", FlxG.height * 0.52f, 2.0f, Color.White());
		_addText("Up/Down: result value   C: custom chest found   Enter: finish the level   Escape: leave", FlxG.height * 0.7f, 1.5f, Color.Gray());
		_refreshTexts();
	}

	@Override
	public void update()
	{
		super.update();

		if(m_futureVersion != null)
		{
			OnlineLevelBrowsingState.NextStartAction(eLoadAction.ErrorTryToLoadLevelFromFuture, m_futureVersion);
			m_futureVersion = null;
			_back();
			return;
		}

		if(InputManager.IsNewKeyPress(Keys.Up))
		{
			m_result++;
			_refreshTexts();
		}
		else
		if(InputManager.IsNewKeyPress(Keys.Down))
		{
			m_result = Math.max(0, m_result - 1);
			_refreshTexts();
		}
		else
		if(InputManager.IsNewKeyPress(Keys.C))
		{
			m_bChestFound = !m_bChestFound;
			_refreshTexts();
		}
		else
		if(InputManager.IsNewKeyPress(Keys.Enter))
		{
			_finish();
		}
		else
		if(InputManager.IsNewKeyPress(Keys.Escape))
		{
			_back();
		}
	}

	protected void _finish()
	{
		final String nextLevel = _levelProperty("NextLevel");
		if(nextLevel != null && nextLevel.length() > 0)
		{
			GameVars.NextCommunityAutoplayLevelName(nextLevel);
		}
		if(m_bEdit)
		{
			OnlineLevelBrowsingState.NextStartAction(eLoadAction.SaveFinishedLevelContentDat);
		}
		else
		{
			GameVars.LastCommunityPlayedLevelParValue(m_result);
			GameVars.LastCommunityPlayedLevelBTMChestFound(m_bChestFound);
			OnlineLevelBrowsingState.NextStartAction(eLoadAction.CommunityLevelDone);
		}
		_back();
	}

	/**
	 * Back to the browser, online for a downloaded level, workspace otherwise.
	 */
	protected void _back()
	{
		FlxG.state(new OnlineLevelBrowsingState(!m_bEdit, true));
	}

	protected FlxText _addText(String _text, float _y, float _scale, Color _color)
	{
		final FlxText txt = new FlxText(0, _y, FlxG.width, _text);
		txt.alignment = FlxJustification.Center;
		txt.scale(_scale);
		txt.color(_color);
		add(txt);
		return txt;
	}

	protected void _refreshTexts()
	{
		m_txtResult.text("Result value: " + m_result);
		m_txtChest.text("Custom chest found: " + ((m_bChestFound) ? "yes" : "no"));
	}

	/**
	 * <folder>/MyWorkspace/<edited folder>/<name>.xml.dat (encrypted) or <name>.xml (plain), or
	 * the content kept in memory when levels are not saved on disk.
	 */
	protected String _readWorkspaceLevel()
	{
		if(!MACRO.ALLOW_SAVE_LEVEL_ON_DISK)
		{
			return GameVars.LastLevelFakeEditContent();
		}
		final String path = m_folder + "/MyWorkspace/" + GameVars.LastCommunityEditLevelFolderName() + "/" + m_levelXmlName;
		if(MACRO.ENCRYPT_LEVEL_EDITOR_FILES)
		{
			return FileManager.Instance().getTextFileContent(path + ".xml.dat", true);
		}
		return FileManager.Instance().getTextFileContent(path + ".xml", false);
	}

	/**
	 * The entry <name>.xml.dat (compressed) or <name>.xml (plain) inside
	 * <folder>/CommunityLevels/<archive>.btm.
	 */
	protected String _readDownloadedLevel()
	{
		final File archive = new File(System.getProperty("sss.userdata", "UserData"), m_folder + "/CommunityLevels/" + GameVars.LastCommunityPlayedLevelArchiveName() + ".btm");
		final boolean bCompressed = MACRO.ENCRYPT_BY_COMPRESSING_PACKAGED_LEVEL;
		try(ZipFile zip = new ZipFile(archive))
		{
			final ZipEntry entry = zip.getEntry(m_levelXmlName + ((bCompressed) ? ".xml.dat" : ".xml"));
			if(entry == null)
			{
				return null;
			}
			byte[] data;
			try(InputStream in = zip.getInputStream(entry))
			{
				data = in.readAllBytes();
			}
			if(bCompressed)
			{
				data = new InflaterInputStream(new ByteArrayInputStream(data)).readAllBytes();
			}
			return new String(data, StandardCharsets.UTF_8);
		}
		catch(IOException e)
		{
			return null;
		}
	}

	/**
	 * The value of the first property written id="<_id>" ... value="...", null when absent.
	 */
	protected String _levelProperty(String _id)
	{
		if(m_levelContent == null)
		{
			return null;
		}
		final Matcher m = Pattern.compile("id=\"" + Pattern.quote(_id) + "\"[^>]*?value=\"([^\"]*)\"").matcher(m_levelContent);
		return (m.find()) ? m.group(1) : null;
	}

	/**
	 * Compares dotted versions part by part as numbers ("1.10" is newer than "1.9"; a missing or
	 * non-numeric part counts as 0). Negative, zero or positive like compareTo.
	 */
	protected static int _compareVersions(String _a, String _b)
	{
		final String[] a = _a.trim().split("\\.");
		final String[] b = _b.trim().split("\\.");
		for(int i = 0; i < Math.max(a.length, b.length); ++i)
		{
			final int diff = Integer.compare(_versionPart(a, i), _versionPart(b, i));
			if(diff != 0)
			{
				return diff;
			}
		}
		return 0;
	}

	protected static int _versionPart(String[] _parts, int _i)
	{
		if(_i >= _parts.length)
		{
			return 0;
		}
		try
		{
			return Integer.parseInt(_parts[_i].trim());
		}
		catch(NumberFormatException e)
		{
			return 0;
		}
	}
}
