/*
 * Builds the main menu screen and moves a single highlight through its entries. create runs the
 * base setup, then calls the overridable hooks _buildIcons and _entryTextIds, which
 * MenuCommunityState replaces to reuse this layout. Pad or arrow keys move the highlight in
 * update, and the mouse moves it through the base class callbacks; both go through _select, and a
 * chosen entry goes to _onEntryChosen.
 */
package SSS.States.BTM;

import Microsoft.Xna.Framework.Color;
import Microsoft.Xna.Framework.Input.Buttons;

import SSS.Managers.BTM.TextDataBase;
import SSS.Managers.MusicManager;
import SSS.SssGroup;
import SSS.UI.MainMenuEntry;
import SSS.UI.MainMenuEntry.eType;
import SSS.Util.InputManager;

import org.flixel.FlxG;

import precompiler.MACRO;

/**
 * The main menu: Community and Quit. Up/Down or the mouse choose, Enter, A or a click opens.
 */
public class MenuMainState extends TemplateGameMenu
{
	/**
	 * Built in create from _entryTextIds; entry i is centred at y 380 + 100 * i, so two entries
	 * sit at 380 and 480.
	 */
	MainMenuEntry[] m_entries;
	int m_selected = 0;

	/**
	 * The two flags are unused by this menu.
	 */
	public MenuMainState(boolean _bUnused1, boolean _bUnused2)
	{
	}

	@Override
	public void create()
	{
		// Must come first: it creates m_tweenManager, which every entry keeps for its select
		// bounce.
		super.create();
		FlxG.backColor = Color.Black();
		MusicManager.Instance().playTracks("menu01", null, 1.0f, false);
		_templateBuildBackground();
		_templateBuildFrameAndLogo(eLogoPosition.Center);
		_buildIcons();

		final SssGroup layer = new SssGroup();
		add(layer);
		final String[] texts = _entryTextIds();
		m_entries = new MainMenuEntry[texts.length];
		for(int i = 0; i < texts.length; ++i)
		{
			m_entries[i] = new MainMenuEntry(i, layer, m_tweenManager, eType.MainMenuEntry, null, null, null, 1.0f);
			m_entries[i].positionateAt(FlxG.width * 0.5f, 380 + 100 * i);
			m_entries[i].setText(TextDataBase.Instance().getText(texts[i]));
		}
		m_entries[m_selected].select();
		_templateWatchEntries(m_entries);
	}

	protected void _buildIcons()
	{
		_templateBuildCornerIcons(eButtonAction.Select);
		_templateChangeIconsTexts(TextDataBase.Instance().getText("TXT_SELECT"));
	}

	protected String[] _entryTextIds()
	{
		return new String[]{ "TXT_COMMUNITY", "TXT_QUIT" };
	}

	protected void _onEntryChosen(int _entry)
	{
		if(_entry == 0)
		{
			FlxG.state(MACRO.COMMUNITY_PLACEHOLDER ? new CommunityPlaceHolder() : new MenuCommunityState());
		}
		else
		{
			FlxG.Game.Exit();
		}
	}

	@Override
	public void update()
	{
		super.update();
		if(m_bIconListening)
		{
			if(InputManager.IsNewButtonPress(Buttons.DPadUp))
			{
				// Adding the length keeps the operand positive: with two entries, Up from 0 gives
				// (0 + 2 - 1) % 2 = 1, the last entry.
				_select((m_selected + m_entries.length - 1) % m_entries.length);
			}
			else if(InputManager.IsNewButtonPress(Buttons.DPadDown))
			{
				_select((m_selected + 1) % m_entries.length);
			}
		}
	}

	protected void _select(int _entry)
	{
		// Choosing the entry that is already selected does nothing, so its bounce is not
		// restarted.
		if(_entry != m_selected)
		{
			m_entries[m_selected].unselect();
			m_selected = _entry;
			m_entries[m_selected].select();
		}
	}

	@Override
	protected void _onSelectPressed()
	{
		_onEntryChosen(m_selected);
	}

	@Override
	protected void _onNewEntryUnderMouse(MainMenuEntry _entry, int _slot, int _groupId)
	{
		_select(_slot);
	}

	@Override
	protected void _onEntryUnderMouseSelected(MainMenuEntry _entry, int _slot, int _groupId)
	{
		_select(_slot);
		_onEntryChosen(_slot);
	}

	@Override
	protected void _onThanks()
	{
	}
}
