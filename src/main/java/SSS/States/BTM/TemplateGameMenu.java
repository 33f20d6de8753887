/*
 * Shared base of the menu states: it builds the background, frame, logo and corner icons, and
 * turns input into hook calls that subclasses override. A subclass calls create first to get the
 * tween manager, then the _template builders. Each frame, update moves the tweens on. While
 * listening is on, it fires the first icon whose pad button, key or click is new, or else tracks
 * the mouse over each group of watched entries. Once an icon fires or an entry is clicked, update
 * stops for that frame.
 */
package SSS.States.BTM;

import Microsoft.Xna.Framework.Color;
import Microsoft.Xna.Framework.GamerServices.Guide;
import Microsoft.Xna.Framework.Input.Buttons;
import Microsoft.Xna.Framework.Input.Keys;

import SSS.Managers.BTM.TextDataBase;
import SSS.Tween.TweenManager;
import SSS.UI.MainMenuEntry;
import SSS.Util.InputManager;

import java.util.ArrayList;

import org.flixel.FlxG;
import org.flixel.FlxGroup;
import org.flixel.FlxSprite;
import org.flixel.FlxState;
import org.flixel.FlxText;
import org.flixel.FlxText.FlxJustification;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

import precompiler.MACRO;

/**
 * Base of the menus: background, logo, corner icons that fire on their key, pad button or a click, and watched
 * entries that report the mouse.
 */
public abstract class TemplateGameMenu extends FlxState
{
	public enum eLogoPosition
	{
		LeftTiny, Hidden, Center
	}

	/**
	 * Login and ShareCommunity/Buy sit in the top corners, Return and Select in the bottom ones.
	 */
	public enum eButtonAction
	{
		/**
		 * Buy and ShareCommunity share Y; update returns after the first icon that fires, so if
		 * both are shown only the earlier one reacts.
		 */
		Login(Buttons.X), Return(Buttons.B), Select(Buttons.A), ShareCommunity(Buttons.Y), Buy(Buttons.Y);

		final Buttons m_button;

		eButtonAction(Buttons _button)
		{
			m_button = _button;
		}
	}

	protected TweenManager m_tweenManager;

	/**
	 * Parallel arrays filled by _templateBuildCornerIcons; they stay empty until then, so update
	 * checks no icons.
	 */
	eButtonAction[] m_iconActions = new eButtonAction[0];
	FlxText[] m_iconTexts = new FlxText[0];
	boolean m_bIconListening = true;
	/**
	 * Each watched group, with the slot under the mouse (or -1) at the same index in
	 * m_entriesUnderMouse; _templateWatchEntries grows both lists together.
	 */
	final ArrayList<MainMenuEntry[]> m_watchedEntries = new ArrayList<MainMenuEntry[]>();
	final ArrayList<Integer> m_entriesUnderMouse = new ArrayList<Integer>();

	@Override
	public void create()
	{
		m_tweenManager = new TweenManager();
	}

	@Override
	public void update()
	{
		super.update();
		m_tweenManager.update();

		if(MACRO.LOCALISATION_TESTER && InputManager.IsNewKeyPress(Keys.R) && (InputManager.IsKeyDown(Keys.LeftControl) || InputManager.IsKeyDown(Keys.RightControl)))
		{
			// apply the language of the dialog viewer's TestLanguage.xml, then rebuild the menu with the texts reloaded
			final Document doc = FlxG.Content().LoadXDocumentOutOfContent("DialogViewerData/TestLanguage");
			final NodeList languages = (doc != null) ? doc.getElementsByTagName("language") : null;
			if(languages != null && languages.getLength() > 0)
			{
				TextDataBase.Instance().LangageId(((Element)languages.item(0)).getAttribute("value"), false);
			}
			TextDataBase.Instance().reload();
			// The display is dropped and the watch lists cleared because create adds everything
			// again; without the clears, the old entries would stay watched beside the new ones.
			defaultGroup.destroy();
			defaultGroup = new FlxGroup();
			m_watchedEntries.clear();
			m_entriesUnderMouse.clear();
			create();
			// The state was rebuilt, so no input is handled this frame.
			return;
		}

		if(!m_bIconListening)
		{
			return;
		}
		for(int i = 0; i < m_iconActions.length; ++i)
		{
			final FlxText icon = m_iconTexts[i];
			if(InputManager.IsNewButtonPress(m_iconActions[i].m_button) || (InputManager.IsLeftMouseButtonPress() && _isMouseOver(icon.x, icon.y, icon.width, icon.height)))
			{
				_fireIcon(m_iconActions[i]);
				return;
			}
		}
		for(int group = 0; group < m_watchedEntries.size(); ++group)
		{
			final MainMenuEntry[] entries = m_watchedEntries.get(group);
			int underMouse = -1;
			// Only the first visible entry that holds the mouse counts; hidden entries are
			// skipped.
			for(int slot = 0; slot < entries.length; ++slot)
			{
				if(entries[slot].visible() && entries[slot].contains(InputManager.MouseX(), InputManager.MouseY()))
				{
					underMouse = slot;
					break;
				}
			}
			final int old = m_entriesUnderMouse.get(group);
			// Leave and enter fire only on a change, leave first, so a mouse resting on an entry
			// for many frames calls them once.
			if(old != underMouse)
			{
				m_entriesUnderMouse.set(group, underMouse);
				if(old >= 0)
				{
					_onNewEntryMouseLeave(entries[old], old, group);
				}
				if(underMouse >= 0)
				{
					_onNewEntryUnderMouse(entries[underMouse], underMouse, group);
				}
			}
			// A click picks the hovered entry of the first group that has one.
			if(underMouse >= 0 && InputManager.IsLeftMouseButtonPress())
			{
				_onEntryUnderMouseSelected(entries[underMouse], underMouse, group);
				return;
			}
		}
	}

	static boolean _isMouseOver(float _x, float _y, float _width, float _height)
	{
		final int mx = InputManager.MouseX();
		final int my = InputManager.MouseY();
		// Half-open box: a point at _x + _width is outside.
		return mx >= _x && mx < _x + _width && my >= _y && my < _y + _height;
	}

	protected void _fireIcon(eButtonAction _action)
	{
		switch(_action)
		{
			case Login: _onLoginPressed(); break;
			case Return: _onReturnPressed(); break;
			case Select: _onSelectPressed(); break;
			case ShareCommunity: _onSharePressed(); break;
			case Buy: _onBuySelected(); break;
		}
	}

	protected void _templateBuildBackground()
	{
		final FlxSprite background = new FlxSprite();
		background.loadGraphic(FlxG.Content().LoadTexture2D("sss/textures/menus/menu_background"));
		add(background);
	}

	protected void _templateBuildFrameAndLogo(eLogoPosition _position)
	{
		final FlxSprite frame = new FlxSprite();
		frame.loadGraphic(FlxG.Content().LoadTexture2D("sss/textures/menus/menu_frame"));
		frame.y = FlxG.height - frame.height;
		add(frame);
		if(_position == eLogoPosition.Hidden)
		{
			return;
		}
		final FlxSprite logo = new FlxSprite();
		logo.loadGraphic(FlxG.Content().LoadTexture2D("sss/textures/menus/menu_logo"));
		if(_position == eLogoPosition.LeftTiny)
		{
			// scaled about its centre: moved so that its visible corner is at 20,20
			logo.scale(0.4f);
			// Scaling by 0.4 about the centre trims (1 - 0.4) / 2 = 0.3 of the size from each
			// side, so the visible corner is at x + 0.3 * width.
			logo.x = 20 - logo.width * 0.3f;
			logo.y = 20 - logo.height * 0.3f;
		}
		else
		{
			logo.x = FlxG.width * 0.5f - logo.width * 0.5f;
			logo.y = 60;
		}
		add(logo);
	}

	protected void _templateBuildCornerIcons(eButtonAction... _actions)
	{
		m_iconActions = _actions;
		m_iconTexts = new FlxText[_actions.length];
		for(int i = 0; i < _actions.length; ++i)
		{
			final boolean bLeft = _actions[i] == eButtonAction.Login || _actions[i] == eButtonAction.Return;
			final boolean bTop = _actions[i] == eButtonAction.Login || _actions[i] == eButtonAction.ShareCommunity || _actions[i] == eButtonAction.Buy;
			// Left icons start 20 pixels in. Right icons start 420 from the right edge, so their
			// 400-wide right-aligned text ends 20 pixels in. Top icons sit at y 20, bottom ones 90
			// above the bottom.
			final FlxText icon = new FlxText(bLeft ? 20 : FlxG.width - 420, bTop ? 20 : FlxG.height - 90, 400);
			icon.alignment = bLeft ? FlxJustification.Left : FlxJustification.Right;
			icon.color(Color.YellowSub());
			icon.scale(2.0f);
			m_iconTexts[i] = icon;
			add(icon);
		}
	}

	/**
	 * One text per icon, in the order of _templateBuildCornerIcons; each shows its key (or pad button) first.
	 */
	protected void _templateChangeIconsTexts(String... _texts)
	{
		// Pad names show as soon as a pad is connected, key names otherwise; on the keyboard,
		// Select with the text "Select" reads "[Enter] Select".
		final boolean bKeyboard = !InputManager.IsAnyGamepadConnected();
		// Extra texts, or icons without a text, are left as they are.
		for(int i = 0; i < _texts.length && i < m_iconTexts.length; ++i)
		{
			m_iconTexts[i].text("[" + InputManager.GetFriendlyButtonName(m_iconActions[i].m_button, bKeyboard) + "] " + _texts[i]);
		}
	}

	/**
	 * Returns the group id given back to the mouse callbacks.
	 */
	protected int _templateWatchEntries(MainMenuEntry[] _entries)
	{
		m_watchedEntries.add(_entries);
		// Starts with no entry under the mouse, so the first hover fires _onNewEntryUnderMouse.
		m_entriesUnderMouse.add(-1);
		return m_watchedEntries.size() - 1;
	}

	/**
	 * While off (a question is open), neither the icons nor the watched entries react.
	 */
	protected void _templateAllowIconListening(boolean _bListen)
	{
		m_bIconListening = _bListen;
	}

	protected abstract void _onThanks();

	protected void _onSelectPressed()
	{
	}

	protected void _onReturnPressed()
	{
	}

	protected void _onLoginPressed()
	{
	}

	protected void _onSharePressed()
	{
	}

	protected void _onBuySelected()
	{
		// The only hook with a default action: showing the marketplace through Guide.
		Guide.ShowMarketplace();
	}

	protected void _onNewEntryUnderMouse(MainMenuEntry _entry, int _slot, int _groupId)
	{
	}

	protected void _onNewEntryMouseLeave(MainMenuEntry _entry, int _slot, int _groupId)
	{
	}

	protected void _onEntryUnderMouseSelected(MainMenuEntry _entry, int _slot, int _groupId)
	{
	}
}
