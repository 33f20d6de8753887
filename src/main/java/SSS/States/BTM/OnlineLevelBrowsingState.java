/*
 * Runs a level browser menu in one of two modes: online community levels, with tabs, search,
 * votes, reports and downloads, or the local editor workspace, with create, duplicate, delete and
 * package-and-upload. create builds every widget and then starts a worker thread that fills
 * m_levelNames. The listing callbacks run on that thread; they show the list or the empty message,
 * place the cursor and may queue a question. update polls the flags those threads raise
 * (m_bLaunchSelectedLevelOnFrame, m_bCheckAutoplayNextlevel, m_bAskThingTriggered) and routes
 * keyboard, gamepad and typed text, while m_bLoadingStuff keeps a second worker from starting.
 * Rows are paged five at a time, so the absolute index is (page-1)*5 + slot, and static fields
 * carry the start action, the selected tab and the finished-level records from one instance to the
 * next.
 */
package SSS.States.BTM;

import Microsoft.Xna.Framework.Color;
import Microsoft.Xna.Framework.Input.Buttons;
import Microsoft.Xna.Framework.Input.Keys;
import Microsoft.Xna.Framework.Vector2;

import SSS.BTM.GameMode;
import SSS.BTM.GameVars;
import SSS.BTM.PlayState;
import SSS.Events.CallbackSimple;
import SSS.Managers.BTM.AchievementManager;
import SSS.Managers.BTM.NewsFeedManager;
import SSS.Managers.BTM.ResourcesLibrary;
import SSS.Managers.BTM.TextDataBase;
import SSS.Managers.FileManager;
import SSS.Managers.LoginManager;
import SSS.Managers.MusicManager;
import SSS.SssGroup;
import SSS.Tween.TweenManager.EaseType;
import SSS.Tween.TweenManager.LoopType;
import SSS.Tween.Tweenable;
import SSS.UI.LevelItemRateComparator;
import SSS.UI.MainMenuEntry;
import SSS.UI.MainMenuEntry.eType;
import SSS.Util.InputManager;
import SSS.Util.LevelItem;
import SSS.Util.LevelItemAttribs;
import SSS.Util.LevelItemDateComparator;
import SSS.editor.DefaultLevel;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.flixel.FlxFadeListener;
import org.flixel.FlxG;
import org.flixel.FlxSprite;
import org.flixel.FlxText;
import org.flixel.FlxText.FlxJustification;

import precompiler.MACRO;

public class OnlineLevelBrowsingState extends TemplateGameMenu
{
	/**
	 * Built into the default group by _build, advanced once per frame at the top of update, and
	 * torn down in destroy.
	 */
	NewsFeedManager m_newsFeed;
	/**
	 * Each per-row array below has NumEntriesMaxPerPage elements, and index i always belongs to
	 * m_menuEntries[i]. _updateEntriesInfoAndVisibility refills them for the current page and
	 * _hideIcons blanks one slot.
	 */
	FlxText[] m_txtThumbUp;
	FlxText[] m_txtThumbDown;
	FlxText[] m_txtLevelAutor;
	FlxSprite[] m_featuredIcons;
	FlxSprite[] m_localIcons;
	FlxSprite[] m_onlineIcons;
	FlxSprite[] m_thumbsUpIcons;
	FlxSprite[] m_thumbDownIcons;
	FlxSprite[] m_updateAvailableIcons;
	FlxSprite[] m_chestIcons;
	FlxSprite[] m_starIcons;

	/**
	 * The big vote thumbs and the yes/no, skip and key-hint widgets are shared by the rate dialog
	 * and the delete dialog. They are built in _buildIcons and shown or hidden only through their
	 * alpha in _makeVoteIconsAppearDisappear.
	 */
	FlxSprite m_bigThumbUp;
	FlxSprite m_bigThumbDown;
	
	FlxText m_txtKeyBigThumbUp;
	FlxText m_txtKeyBigThumbDown;
	FlxText m_txtKeySkip;

	FlxText m_txtSkip;
	FlxText m_txtYes;
	FlxText m_txtNo;
	
	
	FlxSprite m_btnBigThumUp;
	FlxSprite m_btnBigThumDown;
	FlxSprite m_btnSkip;
	
	FlxText m_txtFiltering;

	/**
	 * Must equal the length of TabsTxtId and TabsActions, because _buildTabs and _filterTab index
	 * all three by the same tab number.
	 */
	static int NumTabsOnlineMode = 5;
	static String[] TabsTxtId = new String[]{ "All", "Feat.", "Top", "DL", "Mine"};	// same order as TabsActions
	static eTabAction[] TabsActions = new eTabAction[]{ eTabAction.TabAction_ShowAll, eTabAction.TabAction_ShowFeatured, eTabAction.TabAction_ShowTopRated, eTabAction.TabAction_ShowDL, eTabAction.TabAction_ShowMine};
	/**
	 * Written by the tab worker just before it filters, and read by _updateTab to choose the
	 * in-memory filter.
	 */
	static eTabAction m_lastTabAction = eTabAction.TabAction_ShowAll;
	
	MainMenuEntry[] m_tabEntries;
	/**
	 * Holds the group id returned by _templateWatchEntries. The mouse callbacks compare groupId
	 * with it to tell the tab bar from the level rows, and it stays -1 in local mode, where no
	 * tabs are built.
	 */
	int m_watchIdTabEntries = -1;
	/**
	 * Static, so the chosen tab outlives this screen; _loadOnlineThreaded reapplies it after every
	 * fresh listing whenever it is not 0 (All).
	 */
	static int m_tabSelected = 0;
	FlxText m_txtLeftTab;
	FlxText m_txtRightTab;
	
	MainMenuEntry[] m_menuEntries;
	int m_watchIdMenuEntries = -1;
	SssGroup m_entriesLayer;
	SssGroup m_tabEntriesLayer;
	/**
	 * Both fields hold slot numbers within the page, from 0 to NumEntriesMaxPerPage-1, and -1
	 * means no slot yet. _selectNewUnselectOldEntry uses the old slot to unselect the previous
	 * row.
	 */
	int m_menuEntrySelectedOld = -1;
	int m_menuEntrySelected = -1;

	/**
	 * Holds the unfiltered list while m_levelNames holds a tab or search view of it. _filter(null)
	 * copies it back to undo a filter, and deletes remove items from both lists so the item cannot
	 * return.
	 */
	ArrayList<LevelItem> m_levelNamesBackupSearch;
	ArrayList<LevelItem> m_levelNames;
	/**
	 * The levels found on disk in Community/CommunityLevels. Membership decides the local or
	 * online icon, whether select launches at once or downloads first, and whether Delete has a
	 * file to remove.
	 */
	ArrayList<LevelItem> m_levelSaveLocally;
	ArrayList<LevelItem> m_levelFeatured;

	/**
	 * Rows per page; every page and slot calculation divides or takes the modulo by this value.
	 */
	static int NumEntriesMaxPerPage = 5;
	/**
	 * The first row sits at this fraction of the screen height, 50 pixels lower in online mode to
	 * make room for the tab bar.
	 */
	static float FirstEntryPercY = 0.2f;

	FlxSprite m_cursorLeft;
	FlxSprite m_cursorRight;
	FlxText m_txtPageInfo;
	/**
	 * m_idPage counts from 1 and m_numPage is the ceiling of items/5; both stay 0 until the first
	 * listing runs _initInfos.
	 */
	int m_numPage;
	int m_idPage = 0;
	
	boolean m_bOnlineBrowsing = false;
	boolean m_bSearchCurrentLevel = false;
	
	/**
	 * Set before every worker starts and cleared by the listing or upload callbacks, by the
	 * failed-download path, or by update before a flagged launch. While it is set, input, new
	 * workers and launches are refused.
	 */
	boolean m_bLoadingStuff = false;
	boolean m_bLaunchingLevel = false;
	/**
	 * Length in seconds of the fade to black before a level opens.
	 */
	float m_timeFade = 0.8f;
	/**
	 * True once the current list has at least one item. Selection, paging, cursor and packaging
	 * methods return early while it is false, so an empty list never indexes m_menuEntries with a
	 * bad slot.
	 */
	boolean m_bSomethingInBase = false;
	boolean m_bRepositionnateOnLastItem = true;
	/**
	 * Raised by the download worker and consumed by update, so the level state is started from the
	 * frame loop and not from the worker.
	 */
	boolean m_bLaunchSelectedLevelOnFrame = false;
	
	/**
	 * Set by the package worker when btm.png was added to the package. It picks the
	 * awaiting-approval message and is passed to the upload and verification downloads.
	 */
	boolean m_bWaitingApproval = false;
	
	/**
	 * Questions open in two steps. _triggerAsk sets m_bAskThingTriggered and m_askedType, and on
	 * the next update the dialog is shown and m_bAskThing becomes true. While m_bAskThing is set,
	 * update only handles the dialog and returns early. _makeQuestionDisappear clears all three.
	 */
	boolean m_bAskThingTriggered = false;
	boolean m_bAskThing = false;
	eAskStuffType m_askedType;
	/**
	 * Read by the search handler; while it is null, every confirmed search text is applied.
	 */
	String m_lastSearch = null;
	/**
	 * Countdown for repeated deletion while backspace is held. The first press sets it to -1 so
	 * one character goes at once, then one more goes every m_timeAutoBackTick seconds.
	 */
	float m_timeAutoBack = 0.0f;
	float m_timeAutoBackTick = 0.08f;	// secs to trigger a new back on character when holding backspace

	FlxSprite m_backgroundQuestion;
	FlxSprite m_backgroundAnwser;
	FlxText m_txtAskQuestion;
	FlxText m_txtAnwser;
	FlxText m_txtEmptyBank;

	FlxSprite m_logoLoading;
	
	/**
	 * Refers to the last worker started; each loader overwrites it.
	 */
	Thread m_threadLoader;

	/**
	 * Must be called before the constructor runs. The constructor copies the static action into
	 * m_action and resets it to None, so the action applies to one instance only.
	 */
	public static void NextStartAction(eLoadAction _action)
	{
		OnlineLevelBrowsingState.m_nextStartAction = _action;
	}
	
	/**
	 * Also stores an argument string, which the level-from-the-future dialog uses as the level
	 * version text. The constructor does not reset it.
	 */
	public static void NextStartAction(eLoadAction _action, String _args)
	{
		OnlineLevelBrowsingState.m_nextStartAction = _action;
		OnlineLevelBrowsingState.m_nextStartActionArgs = _args;
	}
	
	static eLoadAction m_nextStartAction = eLoadAction.None;
	/**
	 * Static and separate from m_action. When it holds Upload, _onListingDone starts the upload
	 * after the saved-content action, and _launchLevelState passes true as the first PlayState
	 * argument. _onListingDone resets it to None at its end.
	 */
	static eLoadAction m_actionDeferred = eLoadAction.None;
	eLoadAction m_action = eLoadAction.None;
	static String m_nextStartActionArgs;
	/**
	 * Raised when the list should try the next autoplay level. update acts on it only once
	 * m_bLoadingStuff is false.
	 */
	boolean m_bCheckAutoplayNextlevel = false;
	String m_autoNextLevelName = null;

	/**
	 * Archive names, without extension, of levels the player finished. They are loaded from and
	 * saved to Community/CommunityLevels/_Done, and rows whose name is listed are drawn in the
	 * gold color.
	 */
	static ArrayList<String> m_finishedLevels = new ArrayList<String>(20);
	
	// finished levels attribs (chest found and best par), keyed by level name
	static HashMap<String, LevelItemAttribs> m_finishedLevelsAttribs = new HashMap<String, LevelItemAttribs>(20);
	
	/**
	 * The mode flags are fixed for the life of the instance, and the pending start action is taken
	 * over here.
	 */
	public OnlineLevelBrowsingState(boolean _bOnlineBrowsing, boolean _bSearchCurrentLevel)
	{
		super();
		m_bOnlineBrowsing = _bOnlineBrowsing;
		m_bSearchCurrentLevel = _bSearchCurrentLevel;

		m_action = OnlineLevelBrowsingState.m_nextStartAction;
		OnlineLevelBrowsingState.m_nextStartAction = eLoadAction.None;	// reset to default
		
		m_newsFeed = new NewsFeedManager();
	}
	
	/**
	 * The callback fields wrap the private handlers so the worker threads can reach them through
	 * CallbackSimple. Each is invoked directly, so its handler runs on the thread that calls it.
	 */
	CallbackSimple m_onUploadDone = new CallbackSimple()
	{
		@Override
		public void onCallback(final Object _sender, final Object _args)
		{
			_onUploadDone();
		}
	};
	
	CallbackSimple m_onUploadFailed = new CallbackSimple()
	{
		@Override
		public void onCallback(final Object _sender, final Object _args)
		{
			_onUploadFailed();
		}
	};

	CallbackSimple m_onUploadFail = new CallbackSimple()
	{
		@Override
		public void onCallback(final Object _sender, final Object _args)
		{
			_onUploadFail();
		}
	};

	CallbackSimple m_onUploadLevelNeedToBePlayed = new CallbackSimple()
	{
		@Override
		public void onCallback(final Object _sender, final Object _args)
		{
			_onUploadLevelNeedToBePlayed();
		}
	};

	/**
	 * Both listing callbacks call _onListingDone and then check for the level-version error. This
	 * variant moves the cursor to the last played or edited level; the other starts at page 1,
	 * slot 0.
	 */
	CallbackSimple m_onListingDoneRepositionnate = new CallbackSimple()
	{
		@Override
		public void onCallback(final Object _sender, final Object _args) 
		{
			_onListingDone(true);
			_checkLevelErrorMessage();
		}
	};
	
	CallbackSimple m_onListingDoneNoRepositionnate = new CallbackSimple()
	{
		@Override
		public void onCallback(final Object _sender, final Object _args) 
		{
			_onListingDone(false);
			_checkLevelErrorMessage();
		}
	};
	
	/**
	 * Called when FlxG.fade ends. This listener opens m_autoNextLevelName, and the next one opens
	 * the level under the cursor.
	 */
	FlxFadeListener m_fadeLevelAutoSelectComplete = new FlxFadeListener()
	{
		@Override
		public void fadeComplete(final Object _sender, final Object _e)
		{
			_fadeLevelAutoSelectComplete(_sender, _e);
		}
	};
	
	FlxFadeListener m_fadeLevelSelectComplete = new FlxFadeListener()
	{
		@Override
		public void fadeComplete(final Object _sender, final Object _e)
		{
			_fadeLevelSelectComplete(_sender, _e);
		}
	};

	/**
	 * The base class is set up first, then _build creates this screen's widgets.
	 */
	@Override
	public void create()
	{
		super.create();
		_build();
	}
	
	/**
	 * The order matters: layers, per-row widgets, tabs, cursors, texts, the question overlay and
	 * the loading logo all exist before the loader thread starts as the last step, because that
	 * thread touches the logo, the layers and the rows.
	 */
	protected void _build()
	{
		MusicManager.Instance().playTracks("menu01", null, 1.0f, false);

		_templateBuildBackground();
		
		_templateBuildFrameAndLogo(eLogoPosition.Hidden);

		_templateBuildCornerIcons(eButtonAction.Login, eButtonAction.Return, eButtonAction.Select, eButtonAction.ShareCommunity);

		final TextDataBase tdb = TextDataBase.Instance();

		// The corner buttons change meaning by mode: in online mode login means search and share
		// means report; in local mode they mean create a new level and submit. This matches
		// _onLoginPressed and _onSharePressed.
		if(m_bOnlineBrowsing)
		{
			_templateChangeIconsTexts(tdb.getText("TXT_SEARCH"), tdb.getText("TXT_RETURN"), tdb.getText("TXT_SELECT"), tdb.getText("TXT_REPORT"));
		}
		else
		{
			_templateChangeIconsTexts(tdb.getText("TXT_CREATE_NEW"), tdb.getText("TXT_RETURN"), tdb.getText("TXT_SELECT"), tdb.getText("TXT_SUBMIT"));
		}

		// loading menu entries
		final float centerx = FlxG.width * 0.5f;
		float centery = FlxG.height * FirstEntryPercY;
		final float centeryStep = 100;
		
		if(m_bOnlineBrowsing)
		{
			// account for additional tab line to display
			centery += 50;
		}
		
		m_entriesLayer = new SssGroup();
		// Hidden until a listing finishes; _onListingDone shows it only if the list is not empty.
		m_entriesLayer.visible = false;	// hide untill load is done
		m_tabEntriesLayer = new SssGroup();
		
		add(m_entriesLayer);
		add(m_tabEntriesLayer);
		
		// All per-row arrays are sized from the same constant, so one slot index is valid in every
		// array.
		m_menuEntries = new MainMenuEntry[OnlineLevelBrowsingState.NumEntriesMaxPerPage];
		m_txtThumbUp  = new FlxText[OnlineLevelBrowsingState.NumEntriesMaxPerPage];
		m_txtThumbDown= new FlxText[OnlineLevelBrowsingState.NumEntriesMaxPerPage];
		m_txtLevelAutor=new FlxText[OnlineLevelBrowsingState.NumEntriesMaxPerPage];
		m_featuredIcons = new FlxSprite[OnlineLevelBrowsingState.NumEntriesMaxPerPage];
		m_localIcons = new FlxSprite[OnlineLevelBrowsingState.NumEntriesMaxPerPage];
		m_onlineIcons = new FlxSprite[OnlineLevelBrowsingState.NumEntriesMaxPerPage];
		m_thumbsUpIcons = new FlxSprite[OnlineLevelBrowsingState.NumEntriesMaxPerPage];
		m_thumbDownIcons= new FlxSprite[OnlineLevelBrowsingState.NumEntriesMaxPerPage];
		m_updateAvailableIcons= new FlxSprite[OnlineLevelBrowsingState.NumEntriesMaxPerPage];
		m_chestIcons = new FlxSprite[OnlineLevelBrowsingState.NumEntriesMaxPerPage];
		m_starIcons = new FlxSprite[OnlineLevelBrowsingState.NumEntriesMaxPerPage];

		// preparing icons
		final FlxSprite thumbUpIcon = new FlxSprite();
		// Each icon texture is loaded once into a template sprite, and every row gets its own
		// sprite built from that template in the loop below.
		thumbUpIcon.loadGraphic(FlxG.Content().LoadTexture2D("sss/textures/menus/icons/icon_like_yes"));

		final FlxSprite thumbDownIcon = new FlxSprite();
		thumbDownIcon.loadGraphic(FlxG.Content().LoadTexture2D("sss/textures/menus/icons/icon_like_no"));

		final FlxSprite featuredIcon = new FlxSprite();
		featuredIcon.loadGraphic(FlxG.Content().LoadTexture2D("sss/textures/menus/icons/icon_featured"));

		final FlxSprite onlineIcon = new FlxSprite();
		onlineIcon.loadGraphic(FlxG.Content().LoadTexture2D("sss/textures/menus/icons/icon_online"));

		final FlxSprite localIcon = new FlxSprite();
		localIcon.loadGraphic(FlxG.Content().LoadTexture2D("sss/textures/menus/icons/icon_local"));
		
		final FlxSprite updateIcon = new FlxSprite();
		updateIcon.loadGraphic(FlxG.Content().LoadTexture2D("sss/textures/menus/icons/icon_update"));
		
		final FlxSprite chestIcon = new FlxSprite();
		// A single-frame animation on frame 9 of a sheet cut into 100x100 tiles, shown at 0.3
		// scale.
		chestIcon.loadGraphic(FlxG.Content().LoadTexture2D("sss/textures/blocks64MAP"), true, false, 100, 100);
		chestIcon.addAnimation("0", new int[]{9});
		chestIcon.play("0");
		chestIcon.scale(0.3f);
		
		final FlxSprite starIcon = new FlxSprite();
		starIcon.loadGraphic(FlxG.Content().LoadTexture2D("sss/textures/menus/Star_big"));
		starIcon.scale(0.115f);
		
		
		// Online rows use smaller text, leaving room for vote counts, the author name and the
		// status icons.
		final float txtScaleFactor = (m_bOnlineBrowsing) ? 0.8f : 1.0f;
		// Each pass builds one row and moves 100 pixels down. With a 720-pixel screen in online
		// mode, the rows centre at 194, 294, 394, 494 and 594 (720*0.2 + 50, then +100 each time).
		for(int i = 0; i < OnlineLevelBrowsingState.NumEntriesMaxPerPage; ++i)
		{
			m_menuEntries[i] = new MainMenuEntry(i, m_entriesLayer, m_tweenManager, (m_bOnlineBrowsing) ? eType.OnlineLevelEntry : eType.LocalLevelEntry, null, null, null, txtScaleFactor);
			m_menuEntries[i].positionateAt(centerx, centery);
			m_menuEntries[i].setText("");
			m_menuEntries[i].visible(false);

			// Vote counters are 15 pixels wide, placed 240 and 270 pixels right of the row centre;
			// the author text is 200 wide and sits slightly below and left of centre.
			final FlxText txtUp = new FlxText(0, 0, 15);
			final FlxText txtDown = new FlxText(0, 0, 15);
			final FlxText txtAuthor = new FlxText(0, 0, 200);
			txtUp.text("0");
			txtDown.text("0");
			txtAuthor.text("Anonymous Sailor");
			txtUp.color(Color.Green());
			txtDown.color(Color.Red());
			txtAuthor.color(Color.Gray());
			txtUp.scale(1.5f);
			txtDown.scale(1.5f);
			txtUp.alignment = FlxJustification.Center;
			txtDown.alignment = FlxJustification.Center;
			txtAuthor.alignment = FlxJustification.Center;
			txtUp.visible = false;
			txtDown.visible = false;
			txtAuthor.visible = false;
			final float offsetx = 240;
			final float offsety = 15;
			txtUp.x = centerx + offsetx;
			txtUp.y = centery + offsety;
			txtDown.x = centerx + offsetx + 30;
			txtDown.y = centery + offsety;
			final float authorOffsetx = -90;
			final float authorOffsety = 20;
			txtAuthor.x = centerx + authorOffsetx;
			txtAuthor.y = centery + authorOffsety;
			m_txtLevelAutor[i] = txtAuthor;
			m_txtThumbUp[i] = txtUp;
			m_txtThumbDown[i] = txtDown;
			
			m_entriesLayer.add(txtUp);
			m_entriesLayer.add(txtDown);
			m_entriesLayer.add(txtAuthor);
			
			m_featuredIcons[i] = new FlxSprite(featuredIcon);
			m_localIcons[i] = new FlxSprite(localIcon);
			m_onlineIcons[i] = new FlxSprite(onlineIcon);
			
			m_thumbsUpIcons[i] = new FlxSprite(thumbUpIcon);
			m_thumbDownIcons[i] = new FlxSprite(thumbDownIcon);
			
			m_updateAvailableIcons[i] = new FlxSprite(updateIcon);
			m_chestIcons[i] = new FlxSprite(chestIcon);
			m_starIcons[i] = new FlxSprite(starIcon);
			
			m_featuredIcons[i].x = centerx - 294;
			m_featuredIcons[i].y = centery - 50;
			
			m_localIcons[i].x = centerx - 286;
			m_localIcons[i].y = centery - 12;
			
			// The online and update icons are centred on the local icon, so the three share one
			// spot and at most one of them is shown at a time.
			m_onlineIcons[i].x = m_localIcons[i].x + m_localIcons[i].width * 0.5f - m_onlineIcons[i].width * 0.5f;
			m_onlineIcons[i].y = m_localIcons[i].y + m_localIcons[i].height * 0.5f - m_onlineIcons[i].height * 0.5f;
			
			m_thumbsUpIcons[i].x = centerx + 215;
			m_thumbsUpIcons[i].y = centery - 32;
			
			m_thumbDownIcons[i].x = m_thumbsUpIcons[i].x + 30;
			m_thumbDownIcons[i].y = m_thumbsUpIcons[i].y;
			
			m_updateAvailableIcons[i].x = m_localIcons[i].x + m_localIcons[i].width * 0.5f - m_updateAvailableIcons[i].width * 0.5f;
			m_updateAvailableIcons[i].y = m_localIcons[i].y + m_localIcons[i].height * 0.5f - m_updateAvailableIcons[i].height * 0.5f;
			m_updateAvailableIcons[i].color(Color.YellowSub());
			
			// The chest is offset from the online icon by half its scaled size, and the star is
			// centred above the chest.
			m_chestIcons[i].x = m_onlineIcons[i].x + m_chestIcons[i].width * m_chestIcons[i].scale() * 0.5f;
			m_chestIcons[i].y = m_onlineIcons[i].y - m_chestIcons[i].height * m_chestIcons[i].scale() * 0.5f; 
			m_chestIcons[i].color(new Color(0.4f, 0.4f, 0.4f));
			
			m_starIcons[i].x = m_chestIcons[i].x + m_chestIcons[i].width * 0.5f - m_starIcons[i].width * 0.5f;
			m_starIcons[i].y = m_chestIcons[i].y - m_starIcons[i].height * 0.4f;
			
			// The update icon keeps pulsing its alpha with an endless ping-pong tween started
			// here; later code only switches its visibility.
			m_tweenManager.ToAlpha(m_updateAvailableIcons[i], 0.2f, 0.5f, EaseType.EASE_INOUTSIN, 0.0f, LoopType.PingPong);

			// Everything in the row starts hidden, the menu entry included, until a listing fills
			// it.
			_hideIcons(i);
			
			m_entriesLayer.add(m_featuredIcons[i]);
			m_entriesLayer.add(m_localIcons[i]);
			m_entriesLayer.add(m_onlineIcons[i]);
			m_entriesLayer.add(m_thumbsUpIcons[i]);
			m_entriesLayer.add(m_thumbDownIcons[i]);
			m_entriesLayer.add(m_updateAvailableIcons[i]);
			m_entriesLayer.add(m_chestIcons[i]);
			m_entriesLayer.add(m_starIcons[i]);
			
			centery += centeryStep;
		}
		
		// The returned id is not stored for tabs here; tabs get their own watch id in _buildTabs.
		m_watchIdMenuEntries = _templateWatchEntries(m_menuEntries);
		
		if(m_bOnlineBrowsing)
		{
			_buildTabs();
		}

		// cursors
		m_cursorLeft = ResourcesLibrary.Instance().InstanciateSprite("menu_arrows");
		m_cursorLeft.play("pointRight");
		m_cursorLeft.visible = false;
		m_entriesLayer.add(m_cursorLeft);
		m_cursorRight = ResourcesLibrary.Instance().InstanciateSprite("menu_arrows");
		m_cursorRight.play("pointLeft");
		m_cursorRight.visible = false;
		m_entriesLayer.add(m_cursorRight);
		
		// page number
		m_txtPageInfo = new FlxText(0, 0, 200);
		m_txtPageInfo.alignment = FlxJustification.Right;
		m_txtPageInfo.color(Color.White());
		m_txtPageInfo.scale(2.0f);
		m_txtPageInfo.text("page 0/0");
		// Anchored at the bottom-right corner, 15 pixels above the bottom edge.
		m_txtPageInfo.x = FlxG.width - m_txtPageInfo.width;
		m_txtPageInfo.y = FlxG.height - m_txtPageInfo.height - 15;
		add(m_txtPageInfo);
		
		// empty bank warning
		m_txtEmptyBank = new FlxText(0, 0, FlxG.width);
		m_txtEmptyBank.alignment = FlxJustification.Center;
		m_txtEmptyBank.scale(2.0f);
		// There are three empty messages: a local workspace that cannot save to disk, a local
		// workspace with nothing yet plus a hint to create one, and an empty online list.
		if(!m_bOnlineBrowsing && !MACRO.ALLOW_SAVE_LEVEL_ON_DISK)
		{
			m_txtEmptyBank.text(tdb.getText("TXT_NOTHING_HERE_DEMO"));
		}
		else
		if(!m_bOnlineBrowsing)
		{
			m_txtEmptyBank.text(tdb.getText("TXT_NOTHING_YET") + " " + tdb.getText("TXT_USE_CREATE_FOR_NEW_LEVEL"));
		}
		else
		{
			m_txtEmptyBank.text(tdb.getText("TXT_NOTHING_YET"));
		}
		m_txtEmptyBank.visible = false;
		m_txtEmptyBank.y = FlxG.height * 0.5f - 20;
		add(m_txtEmptyBank);
		
		if(m_bOnlineBrowsing)
		{
			// filtering : when search is applied
			m_txtFiltering = new FlxText(0, 0, 50);
			// The filtering label exists only in online mode. _filter uses it without a null check
			// and is reached only through the online search dialog and the tab loader.
			m_txtFiltering.color(Color.YellowSub());
			m_txtFiltering.scale(1.2f);
			m_txtFiltering.text(tdb.getText("TXT_FILTERED_VIEW"));
			m_txtFiltering.alignment = FlxJustification.Center;
			m_txtFiltering.x = 80;
			m_txtFiltering.y = 120;
			m_txtFiltering.visible = false;
			add(m_txtFiltering);	
		}
		m_newsFeed.build(defaultGroup);
		
		// _buildAskUI also builds the vote icons, so they are added after the dark overlay.
		_buildAskUI();
		
		m_logoLoading = new FlxSprite();
		m_logoLoading.loadGraphic(FlxG.Content().LoadTexture2D("sss/textures/menus/menu_logo"), false );
		m_logoLoading.x = FlxG.width * 0.5f - m_logoLoading.width * 0.5f;
		m_logoLoading.y = FlxG.height * 0.5f - m_logoLoading.height * 0.5f;
		m_logoLoading.visible = false;
		add(m_logoLoading);
		
		// loading content
		if(!m_bOnlineBrowsing)
		{
			GameVars.GameMode(GameMode.GameMode_LocalLevelEditor);
			_loadWorkspaceThreaded();
		}
		else
		{
			GameVars.GameMode(GameMode.GameMode_OnlineContent);
			_loadOnlineThreaded(true);
		}
	}
	
	/**
	 * The big thumbs sit at 35% and 65% of the width and at 65% of the height. Yes and No texts
	 * sit on the same spots, and the gamepad buttons (X, B, Y) and keyboard hints ([Y], [N], [S])
	 * sit below them. The rate dialog uses the thumbs, the delete dialog uses Yes/No, and both use
	 * the same keys.
	 */
	protected void _buildIcons()
	{
		final float iconMiddleCenterX = FlxG.width * 0.5f;
		final float iconLeftCenterX = FlxG.width * 0.35f;
		final float iconRightCenterX = FlxG.width * 0.65f;

		final float iconLeftRightCenterY = FlxG.height * 0.65f;
		final float iconMiddleCenterY = FlxG.height * 0.55f;

		m_bigThumbUp = new FlxSprite();
		m_bigThumbUp.loadGraphic(FlxG.Content().LoadTexture2D ("sss/textures/menus/icons/icon_like_yes_big"));
		m_bigThumbUp.x = iconLeftCenterX - m_bigThumbUp.width * 0.5f;
		m_bigThumbUp.y = iconLeftRightCenterY - m_bigThumbUp.height * 0.5f;

		m_bigThumbDown = new FlxSprite();
		m_bigThumbDown.loadGraphic(FlxG.Content().LoadTexture2D ("sss/textures/menus/icons/icon_like_no_big"));
		m_bigThumbDown.x = iconRightCenterX - m_bigThumbDown.width * 0.5f;
		m_bigThumbDown.y = iconLeftRightCenterY - m_bigThumbDown.height * 0.5f;

		m_txtSkip = new FlxText(0, 0, 200);
		m_txtSkip.alignment = FlxJustification.Center;
		m_txtSkip.color(Color.YellowSub());
		m_txtSkip.text("Skip");
		m_txtSkip.scale(2.0f);
		m_txtSkip.x = iconMiddleCenterX - 100;
		m_txtSkip.y = iconLeftRightCenterY - 20;
		add(m_txtSkip);

		m_txtYes = new FlxText(0, 0, 200);
		m_txtYes.alignment = FlxJustification.Center;
		m_txtYes.color(Color.Red());
		m_txtYes.text("Yes");
		m_txtYes.scale(3.0f);
		// Texts are 200 wide, so subtracting 100 from the thumb's centre x centres the text over
		// the thumb; the -20 does the same vertically.
		m_txtYes.x = m_bigThumbUp.x + m_bigThumbUp.width * 0.5f - 100;
		m_txtYes.y = m_bigThumbUp.y + m_bigThumbUp.height * 0.5f - 20;
		add(m_txtYes);

		m_txtNo = new FlxText(0, 0, 200);
		m_txtNo.alignment = FlxJustification.Center;
		m_txtNo.color(Color.Green());
		m_txtNo.text("No");
		m_txtNo.scale(3.0f);
		m_txtNo.x = m_bigThumbDown.x + m_bigThumbDown.width * 0.5f - 100;
		m_txtNo.y = m_bigThumbDown.y + m_bigThumbDown.height * 0.5f - 20;
		add(m_txtNo);
		
		m_btnBigThumUp = ResourcesLibrary.Instance().InstanciateSprite("buttons_plalette");
		m_btnBigThumUp.play("XBOX_X");
		m_btnBigThumUp.x = m_bigThumbUp.x + m_bigThumbUp.width * 0.5f - m_btnBigThumUp.width * 0.5f;
		m_btnBigThumUp.y = m_bigThumbUp.y + m_bigThumbUp.height + m_btnBigThumUp.height;
		add(m_btnBigThumUp);
		
		m_btnBigThumDown = ResourcesLibrary.Instance().InstanciateSprite("buttons_plalette");
		m_btnBigThumDown.play("XBOX_B");
		m_btnBigThumDown.x = m_bigThumbDown.x + m_bigThumbDown.width * 0.5f - m_btnBigThumDown.width * 0.5f;
		m_btnBigThumDown.y = m_bigThumbDown.y + m_bigThumbDown.height + m_btnBigThumDown.height;
		add(m_btnBigThumDown);
		
		m_btnSkip = ResourcesLibrary.Instance().InstanciateSprite("buttons_plalette");
		m_btnSkip.play("XBOX_Y");
		m_btnSkip.x = iconMiddleCenterX - m_btnSkip.width * 0.5f;
		m_btnSkip.y = m_txtSkip.y + m_btnSkip.height * 2.0f;
		add(m_btnSkip);


		m_txtKeyBigThumbUp = new FlxText(0, 0, 200);
		m_txtKeyBigThumbUp.alignment = FlxJustification.Center;
		m_txtKeyBigThumbUp.text("[Y]");
		m_txtKeyBigThumbUp.x = m_btnBigThumUp.x - 100 + m_btnBigThumUp.width * 0.5f;
		m_txtKeyBigThumbUp.y = m_btnBigThumUp.y;
		m_txtKeyBigThumbUp.scale(2.0f);
		add(m_txtKeyBigThumbUp);
		
		m_txtKeyBigThumbDown = new FlxText(0, 0, 200);
		m_txtKeyBigThumbDown.alignment = FlxJustification.Center;
		m_txtKeyBigThumbDown.text("[N]");
		m_txtKeyBigThumbDown.x = m_btnBigThumDown.x - 100 + m_btnBigThumDown.width * 0.5f;
		m_txtKeyBigThumbDown.y = m_btnBigThumDown.y;
		m_txtKeyBigThumbDown.scale(2.0f);
		add(m_txtKeyBigThumbDown);

		m_txtKeySkip = new FlxText(0, 0, 200);
		m_txtKeySkip.alignment = FlxJustification.Center;
		m_txtKeySkip.text("[S]");
		m_txtKeySkip.x = m_btnSkip.x - 100 + m_btnSkip.width * 0.5f;
		m_txtKeySkip.y = m_btnSkip.y;
		m_txtKeySkip.scale(2.0f);
		add(m_txtKeySkip);
		
		add(m_bigThumbUp);
		add(m_bigThumbDown);

		// Called with a time of 0, it sets every alpha to 0 and starts no tween, so the vote
		// widgets begin invisible.
		_makeVoteIconsAppearDisappear(true, 0.0f, -1, false);
	}
	
	/**
	 * _bAppear starts the widgets at alpha 0 and fades them to 1, and disappearing does the
	 * reverse. _bYesNoQuestion swaps the thumbs and skip for the Yes/No texts. _ysnChoiceOrNeg
	 * picks the thumb that bounces when the dialog closes: 0 is up, 2 is down, and 1 (skip) or -1
	 * bounces none. Gamepad button sprites show when a pad is connected, keyboard hints otherwise.
	 */
	protected void _makeVoteIconsAppearDisappear(final boolean _bAppear, final float _time, final int _ysnChoiceOrNeg, final boolean _bYesNoQuestion)
	{
		float alpha = (_bAppear) ? 0.0f : 1.0f;
		if(!_bYesNoQuestion)
		{
			m_bigThumbUp.alpha(alpha);
			m_bigThumbDown.alpha(alpha);
			m_txtSkip.alpha(alpha);
			m_txtYes.alpha(0.0f);
			m_txtNo.alpha(0.0f);
		}
		else
		{
			m_bigThumbUp.alpha(0.0f);
			m_bigThumbDown.alpha(0.0f);
			m_txtSkip.alpha(0.0f);
			m_txtYes.alpha(alpha);
			m_txtNo.alpha(alpha);
		}
		// Running tweens are removed before the alphas are set, so an earlier fade still in
		// progress cannot overwrite the new starting values.
		m_tweenManager.RemoveTweenable(m_btnBigThumUp);
		m_tweenManager.RemoveTweenable(m_btnBigThumDown);
		m_tweenManager.RemoveTweenable(m_txtKeyBigThumbUp);
		m_tweenManager.RemoveTweenable(m_txtKeyBigThumbDown);
		m_tweenManager.RemoveTweenable(m_txtKeySkip);
		m_tweenManager.RemoveTweenable(m_txtSkip);
		m_tweenManager.RemoveTweenable(m_btnBigThumUp);
		m_tweenManager.RemoveTweenable(m_btnBigThumDown);
		m_tweenManager.RemoveTweenable(m_btnSkip);
		if(_bYesNoQuestion)
		{
			m_tweenManager.RemoveTweenable(m_txtYes);
			m_tweenManager.RemoveTweenable(m_txtNo);
		}

		// Gamepad presence is checked once per call, so the hint style is chosen when the dialog
		// opens or closes.
		final boolean bGamePad = InputManager.IsAnyGamepadConnected();
		if(bGamePad)
		{
			m_txtKeyBigThumbUp.alpha(0.0f);
			m_txtKeyBigThumbDown.alpha(0.0f);
			m_txtKeySkip.alpha(0.0f);
			m_btnBigThumUp.alpha(alpha);
			m_btnBigThumDown.alpha(alpha);
			if(!_bYesNoQuestion)
			{
				m_btnSkip.alpha(alpha);
			}
		}
		
		if(!bGamePad)
		{
			m_txtKeyBigThumbUp.alpha(alpha);
			m_txtKeyBigThumbDown.alpha(alpha);
			if(!_bYesNoQuestion)
			{
				m_txtKeySkip.alpha(alpha);
			}
			m_btnBigThumUp.alpha(0.0f);
			m_btnBigThumDown.alpha(0.0f);
			m_btnSkip.alpha(0.0f);
		}
		
		// With a zero time the alphas set above are final. Otherwise alpha is flipped to the
		// target value and each widget tweens toward it.
		if(_time > 0.0f)
		{
			alpha = 1.0f - alpha;
			if(!_bYesNoQuestion)
			{
				m_tweenManager.ToAlpha(m_txtSkip, alpha, _time, EaseType.EASE_INOUTSIN, 0, (CallbackSimple)null);
			}
			else
			{
				m_tweenManager.ToAlpha(m_txtNo, alpha, _time, EaseType.EASE_INOUTSIN, 0, (CallbackSimple)null);
				m_tweenManager.ToAlpha(m_txtYes, alpha, _time, EaseType.EASE_INOUTSIN, 0, (CallbackSimple)null);
			}
			if(bGamePad)
			{
				if(!_bYesNoQuestion)
				{
					m_tweenManager.ToAlpha(m_btnSkip, alpha, _time, EaseType.EASE_INOUTSIN, 0, (CallbackSimple)null);
				}
				m_tweenManager.ToAlpha(m_btnBigThumUp, alpha, _time, EaseType.EASE_INOUTSIN, 0, (CallbackSimple)null);
				m_tweenManager.ToAlpha(m_btnBigThumDown, alpha, _time, EaseType.EASE_INOUTSIN, 0, (CallbackSimple)null);
			}
			
			if(!bGamePad)
			{
				if(!_bYesNoQuestion)
				{
					m_tweenManager.ToAlpha(m_txtKeySkip, alpha, _time, EaseType.EASE_INOUTSIN, 0, (CallbackSimple)null);
				}
				m_tweenManager.ToAlpha(m_txtKeyBigThumbUp, alpha, _time, EaseType.EASE_INOUTSIN, 0, (CallbackSimple)null);
				m_tweenManager.ToAlpha(m_txtKeyBigThumbDown, alpha, _time, EaseType.EASE_INOUTSIN, 0, (CallbackSimple)null);
			}
			
			
			// On appear, the thumbs also pulse between their scale and 1.1 without end; the
			// disappear branch removes those tweens.
			if(_bAppear)
			{
				if(!_bYesNoQuestion)
				{
					m_tweenManager.ToScale(m_bigThumbUp, new Vector2(1.1f), 0.5f, EaseType.EASE_INOUTSIN, 0, LoopType.PingPong);
					m_tweenManager.ToScale(m_bigThumbDown, new Vector2(1.1f), 0.5f, EaseType.EASE_INOUTSIN, 0, LoopType.PingPong);
					m_tweenManager.ToAlpha(m_bigThumbUp, alpha, _time, EaseType.EASE_INOUTSIN, 0, (CallbackSimple)null);
					m_tweenManager.ToAlpha(m_bigThumbDown, alpha, _time, EaseType.EASE_INOUTSIN, 0, (CallbackSimple)null);
				}
			}
			else
			{
				if(!_bYesNoQuestion)
				{
					// The pulse tweens are removed first, so the chosen thumb's bounce to 2.2
					// scale is not overridden while both thumbs fade out.
					m_tweenManager.RemoveTweenable(m_bigThumbUp);
					m_tweenManager.RemoveTweenable(m_bigThumbDown);
					Tweenable selectedTween = null;
					if(_ysnChoiceOrNeg == 0)	// 0 = thumbs up
					{
						selectedTween = m_bigThumbUp;
					}
					else
					if(_ysnChoiceOrNeg == 2)	// 2 = thumbs down
					{
						selectedTween = m_bigThumbDown;
					}
					if(selectedTween != null)
					{
						m_tweenManager.ToScale(selectedTween, new Vector2(2.2f), _time, EaseType.EASE_OUTBOUNCE, 0, (CallbackSimple)null);
					}
					m_tweenManager.ToAlpha(m_bigThumbUp, 0.0f, _time, EaseType.EASE_INOUTSIN, 0, (CallbackSimple)null);
					m_tweenManager.ToAlpha(m_bigThumbDown, 0.0f, _time, EaseType.EASE_INOUTSIN, 0, (CallbackSimple)null);
				}
				else
				{
					m_tweenManager.ToAlpha(m_txtYes, 0.0f, _time, EaseType.EASE_INOUTSIN, 0, (CallbackSimple)null);
					m_tweenManager.ToAlpha(m_txtNo, 0.0f, _time, EaseType.EASE_INOUTSIN, 0, (CallbackSimple)null);
				}
			}
		}
	}

	/**
	 * Integer division gives 5/2 = 2, so x starts 300 pixels right of centre and goes down 150 per
	 * tab. Tabs are placed from the last to the first: on a 1280-wide screen, tab 4 is at 940 and
	 * tab 0 at 340, with tab 2 centred.
	 */
	protected void _buildTabs()
	{
		final float stepx = 150;
		float centerx = FlxG.width * 0.5f + NumTabsOnlineMode / 2 * stepx;
		final float centery = 80;

		// left/right tab
		m_txtLeftTab = new FlxText(0, 0, 100);
		m_txtRightTab = new FlxText(0, 0, 100);
		m_txtLeftTab.color(Color.Gray());
		m_txtRightTab.color(Color.Gray());
		m_txtLeftTab.scale(2.0f);
		m_txtRightTab.scale(2.0f);
		m_txtLeftTab.alignment = FlxJustification.Right;
		m_txtRightTab.alignment = FlxJustification.Left;
		// The shoulder hints show pad labels when a pad is connected, or the key bound to the
		// shoulder buttons otherwise.
		if(InputManager.IsAnyGamepadConnected())
		{
			m_txtLeftTab.text("<LB");
			m_txtRightTab.text("RB>");
		}
		else
		{
			m_txtLeftTab.text("<" + InputManager.GetFriendlyButtonName(Buttons.LeftShoulder, true));
			m_txtRightTab.text(InputManager.GetFriendlyButtonName(Buttons.RightShoulder, true) + ">");
		}
		
		m_tabEntriesLayer.add(m_txtLeftTab);
		m_tabEntriesLayer.add(m_txtRightTab);

		m_tabEntries = new MainMenuEntry[OnlineLevelBrowsingState.NumTabsOnlineMode];
		for(int i = OnlineLevelBrowsingState.NumTabsOnlineMode -1; i >= 0; --i)
		{
			m_tabEntries[i] = new MainMenuEntry(i, m_tabEntriesLayer, m_tweenManager, eType.CommunityTab, null, null, null, 1.0f);
			m_tabEntries[i].positionateAt(centerx, centery);
			m_tabEntries[i].setText(OnlineLevelBrowsingState.TabsTxtId[i]);
			m_tabEntries[i].visible(true);
			centerx -= stepx;
		}
		final float txtOffsetx = 20;
		final float txtOffsety = -10;
		// The left hint is right-aligned in a 100-wide box that ends 20 pixels inside tab 0's left
		// edge; the right hint starts 20 pixels inside the last tab's right edge.
		m_txtLeftTab.x = m_tabEntries[0].getLeftX() - 100 + txtOffsetx;
		m_txtLeftTab.y = m_tabEntries[0].getCenterY() + txtOffsety;
		m_txtRightTab.x = m_tabEntries[OnlineLevelBrowsingState.NumTabsOnlineMode-1].getRightX() - txtOffsetx;
		m_txtRightTab.y = m_tabEntries[OnlineLevelBrowsingState.NumTabsOnlineMode-1].getCenterY() + txtOffsety;
		
		m_watchIdTabEntries = _templateWatchEntries(m_tabEntries);
		// -1 means no hover, so only the stored selected tab is highlighted.
		_updateTabSelectionColor(-1);
	}
	
	/**
	 * A second call is ignored while any worker runs. The worker shows the logo, saves the
	 * packaging cache if needed, lists the workspace folders, and then runs the repositioning
	 * listing callback on its own thread.
	 */
	protected void _loadWorkspaceThreaded()
	{
		if(!m_bLoadingStuff)
		{
			m_bLoadingStuff = true;
			
			final Runnable r = new Runnable()
			{
				public void run()
				{
					_tweenLogoOn();
					
					if(MACRO.ALLOW_SAVE_LEVEL_ON_DISK)
					{
						// After an edited level is played, its current content is written to
						// @Packaging/<folder>.dat. _launchPackageThread later compares this cache
						// with the live file to check that the level played is the one being
						// uploaded.
						if(m_action == eLoadAction.SaveFinishedLevelContentDat)
						{
							byte[] content = null;
							if(MACRO.ENCRYPT_LEVEL_EDITOR_FILES)
							{
								content = FileManager.Instance().getTextFileContentByte("Community/MyWorkspace/" + GameVars.LastCommunityEditLevelFolderName() + "/" + GameVars.LastCommunityEditLevelXmlName() + ".xml.dat", true);
							}
							else
							{
								content = FileManager.Instance().getTextFileContentByte("Community/MyWorkspace/" + GameVars.LastCommunityEditLevelFolderName() + "/" + GameVars.LastCommunityEditLevelXmlName() + ".xml", false);
							}
							FileManager.Instance().writeTextFileContent("Community/MyWorkspace/@Packaging/" + GameVars.LastCommunityEditLevelFolderName() + ".dat", true, new String(content));
							
							// unlocking "playtest" achievement for creating a level
							AchievementManager.Instance().unlockAchievement("ACH_PLAYTEST");
							
							// Tells update to try the next autoplay level once this listing is
							// done.
							m_bCheckAutoplayNextlevel = true;
						}
						// Each folder under MyWorkspace becomes one LevelItem; the same "#"
						// separator is used by the online listing.
						m_levelNames = FileManager.Instance().listDirectories("Community/MyWorkspace", "#");
					}
					else
					{
						// no local saving: empty workspace
						m_levelNames = new ArrayList<LevelItem>();
					}
					
					m_onListingDoneRepositionnate.onCallback(this, null);
				}
			};
			m_threadLoader = new Thread(r);
			m_threadLoader.start(); 
		}
	}

	/**
	 * On success the flag makes update launch the level on the main thread in the next frame; on
	 * failure the list is shown again, the cursor where it was.
	 */
	protected void _downloadAndPlayLevelThreaded(final String _levelFilename)
	{
		if(!m_bLoadingStuff)
		{
			m_bLoadingStuff = true;
			final Runnable r = new Runnable()
			{
				public void run()
				{
					_tweenLogoOn();

					// Download failure clears the loading flag here, because no callback runs on
					// this path.
					if(FileManager.Instance().downloadFileFromURL(_levelFilename, "/Community/CommunityLevels", false))
					{
						m_bLaunchSelectedLevelOnFrame = true;
					}
					else
					{
						m_bLoadingStuff = false;
						// _tweenLogoOn hid the rows, so they are shown again next to the cursor
						// position they had.
						m_entriesLayer.visible = true;
						_tweenLogoOff();
					}
				}
			};
			m_threadLoader = new Thread(r);
			m_threadLoader.start(); 
		}
	}
	
	/**
	 * Re-filters the data already loaded, with no server call. _filter(null) first restores the
	 * full list from the backup so tab filters do not pile up; for example, going from Featured to
	 * Top sorts the whole list and not only the featured items.
	 */
	protected void _loadOnlineTabThreaded(boolean _bRepositionnateOnLastItem)
	{
		if(!m_bLoadingStuff)
		{
			m_bRepositionnateOnLastItem = _bRepositionnateOnLastItem;
			m_bLoadingStuff = true;
			final Runnable r = new Runnable()
			{
				public void run()
				{
					_tweenLogoOn();
					
					// The tab choice is read here on the worker, so a quick second tab change only
					// takes effect after m_bLoadingStuff clears.
					m_lastTabAction = TabsActions[m_tabSelected];
					_filter(null);
					_updateTab();
					
					// short pause before the listing is refreshed
					try
					{
						Thread.sleep(100);
					}
					catch(InterruptedException e)
					{
						e.printStackTrace();
					}
					
					// The flag was stored from the argument before the worker started and chooses
					// which listing callback runs.
					if(m_bRepositionnateOnLastItem)
					{
						m_onListingDoneRepositionnate.onCallback(this, null);
					}
					else
					{
						m_onListingDoneNoRepositionnate.onCallback(this, null);	
					}
				}
			};
			m_threadLoader = new Thread(r);
			m_threadLoader.start(); 
		}
	}
	
	/**
	 * TabAction_ShowAll changes nothing, because the list restored by _filter(null) is already the
	 * full one.
	 */
	protected void _updateTab()
	{
		switch(m_lastTabAction)
		{
			case TabAction_ShowFeatured:
				_showFeaturedLevels();
				break;
			case TabAction_ShowTopRated:
			{
				_orderByTopRated();
				break;
			}
			case TabAction_ShowDL:
				_showDLlevels();
				break;
			case TabAction_ShowMine:
				_showMyCreationOnly();
				break;
			default:
				break;
		}
	}
	
	/**
	 * Sorts m_levelNames in place with the rate comparator and keeps no backup, since sorting
	 * removes no items.
	 */
	protected void _orderByTopRated()
	{
		if(m_levelNames != null && m_levelNames.size() > 0)
		{
			Collections.sort(m_levelNames, new LevelItemRateComparator());
		}
	}
	
	/**
	 * Keeps only items whose file name contains this user's id; the full list goes into the backup
	 * so _filter(null) can restore it. An empty list is left as it is.
	 */
	protected void _showMyCreationOnly()
	{
		if(m_levelNames != null && m_levelNames.size() > 0)
		{
			m_levelNamesBackupSearch = new ArrayList<LevelItem>(m_levelNames);
			m_levelNames.clear();		
			final String userId = GameVars.UserID();
			
			// additional filtering
			for(LevelItem item : m_levelNamesBackupSearch)
			{
				if(item.LevelFileName().contains(userId))
				{
					m_levelNames.add(item);
				}
			}	
		}
	}
	
	/**
	 * Membership in m_levelFeatured uses LevelItem equality. When the featured list is empty, the
	 * view becomes empty too.
	 */
	protected void _showFeaturedLevels()
	{
		if(m_levelNames != null && m_levelNames.size() > 0)
		{
			m_levelNamesBackupSearch = new ArrayList<LevelItem>(m_levelNames);
			m_levelNames.clear();		
			
			if(m_levelFeatured.size() > 0)
			{
				for(final LevelItem item : m_levelNamesBackupSearch)
				{
					if(m_levelFeatured.contains(item))
					{
						m_levelNames.add(item);
					}
				}
			}
		}
	}
	
	/**
	 * Shows only levels also found on disk; the full list is kept in the backup for the next tab
	 * change.
	 */
	protected void _showDLlevels()
	{
		if(m_levelNames != null && m_levelNames.size() > 0)
		{
			m_levelNamesBackupSearch = new ArrayList<LevelItem>(m_levelNames);
			m_levelNames.clear();		
			
			if(m_levelSaveLocally.size() > 0)
			{
				for(final LevelItem item : m_levelNamesBackupSearch)
				{
					if(m_levelSaveLocally.contains(item))
					{
						m_levelNames.add(item);
					}
				}
			}
		}
	}
	
	
	
	
	
	/**
	 * Steps, in order: on-disk .btm files, the server list merged into the same lists, the
	 * featured list, level attributes, thumbnails, a date sort, then either recording the level
	 * just finished or reading the finished records from disk, then the saved tab, then the
	 * listing callback. Ignored while another worker runs.
	 */
	protected void _loadOnlineThreaded (final boolean _repositionnateOnLastItem)
	{
		if(!m_bLoadingStuff)
		{
			m_bLoadingStuff = true;
			final Runnable r = new Runnable()
			{
				public void run()
				{
					// Each server call below runs only while no earlier call has failed; after a
					// failure the attribute call gets true for its last argument and reads
					// Community/CommunityLevels/_LocalLevelAttribsDB.
					boolean bNoPHPError = true;
					_tweenLogoOn();
					
					m_levelNames = FileManager.Instance().listFiles("Community/CommunityLevels", "#", ".btm");
					if(m_levelNames != null)
					{
						// The copy is taken before the server listing is merged in, so
						// m_levelSaveLocally holds only levels already on disk, and both lists are
						// passed to the server listing call.
						m_levelSaveLocally = new ArrayList<LevelItem>(m_levelNames);	// copy for later detection
					}
					else
					{
						m_levelSaveLocally = new ArrayList<LevelItem>(10);
						m_levelNames = new ArrayList<LevelItem>(10);
					}
					if(MACRO.TECH_DEMO)
					{
						// tech demo list
						if(bNoPHPError) bNoPHPError = FileManager.Instance().listPHPFiles("getBTM_Community_FileList", "#", ".btm", m_levelNames, m_levelSaveLocally, false, true);
					}
					else
					if(MACRO.DEBUG && MACRO.DEBUG_COMMUNITY)
					{
						// debug list
						if(bNoPHPError) bNoPHPError = FileManager.Instance().listPHPFiles("getBTM_Community_FileListDBG", "#", ".btm", m_levelNames, m_levelSaveLocally, false, true);	
					}
					else
					{
						// full list
						if(bNoPHPError) bNoPHPError = FileManager.Instance().listPHPFiles("getBTM_Community_FileListFull", "#", ".btm", m_levelNames, m_levelSaveLocally, false, true);	
					}
					
					// featured levels
					m_levelFeatured = new ArrayList<LevelItem>(20);
					if(MACRO.TECH_DEMO)
					{
						if(bNoPHPError) bNoPHPError = FileManager.Instance().listPHPFiles("getBTM_Community_FileListFeatured", "#", ".btm", m_levelFeatured, null, true, false);
					}
					else
					{
						if(bNoPHPError) bNoPHPError = FileManager.Instance().listPHPFiles("getBTM_Community_FileListFeaturedFull", "#", ".btm", m_levelFeatured, null, true, false);
					}
					
					// fetching level attribs, using the local database on error
					FileManager.Instance().listPHPLevelAttribs(m_levelNames, "Community/CommunityLevels/_LocalLevelAttribsDB", !bNoPHPError);
					
					if(bNoPHPError)
					{
						// downloading online snapshot of level
						bNoPHPError = FileManager.Instance().listPHPThumbs(m_levelNames);
					}

					// Sorting happens after all sources are merged and before any tab filter, so
					// every tab starts from the date order.
					Collections.sort(m_levelNames, new LevelItemDateComparator());

					// This branch runs when the screen was started after finishing a community
					// level; it records that completion instead of reloading the saved records.
					if(m_action == eLoadAction.CommunityLevelDone)
					{
						// writing local finished level
						final String lastName = GameVars.LastCommunityPlayedLevelArchiveName();
						// The name is added only once, and the whole list is rewritten to _Done
						// each time.
						if(!m_finishedLevels.contains(lastName))
						{
							m_finishedLevels.add(GameVars.LastCommunityPlayedLevelArchiveName());
							FileManager.Instance().writeCommaSeparatedValue("Community/CommunityLevels/_Done", OnlineLevelBrowsingState.m_finishedLevels);
						}

						// recording if level was finished and other custom informations
						if(lastName != null)
						{
							final LevelItemAttribs levelItemAttribSaved = m_finishedLevelsAttribs.get(lastName);
							
							// Returns the first item whose file name starts with the archive name.
							final LevelItem levelItem = _linearSearchLevelItem(lastName);
							
							if(levelItem != null && levelItem.LevelFileName().startsWith(lastName))
							{
								boolean bRefreshInfo = false;
								
								// custom chest
								if(levelItem.hasCustomChest())
								{
									// A chest counts only for a level that has a custom chest,
									// when the last play found it and the saved record does not
									// already have it.
									if(GameVars.LastCommunityPlayedLevelBTMChestFound() && (levelItemAttribSaved == null || !levelItemAttribSaved.customChest()))
									{
										bRefreshInfo = true;
										levelItem.customChestFound(true);
									}
								}
								// A par of 0 means the level has none. A higher value is better
								// here: with par 3, bestPar 3, saved par 4 and a played value of
								// 5, the checks give 5 >= 3, 5 > 3 and 4 <= 5, so bestPar becomes
								// 5.
								if(levelItem.par() != 0)
								{
									if(GameVars.LastCommunityPlayedLevelParValue() >= levelItem.par())
									{
										if(GameVars.LastCommunityPlayedLevelParValue() > levelItem.bestPar() && (levelItemAttribSaved == null || levelItemAttribSaved.par() <= GameVars.LastCommunityPlayedLevelParValue()))
										{
											bRefreshInfo = true;
											levelItem.bestPar(GameVars.LastCommunityPlayedLevelParValue());
										}
									}
								}

								// writing local attribs
								if(bRefreshInfo)
								{
									// Merging only improves a record: the chest flag only goes
									// from false to true, and par only rises. The whole map is
									// then rewritten.
									LevelItemAttribs levelItemAttribs = m_finishedLevelsAttribs.get(lastName);
									
									if(levelItemAttribs == null)
									{
										levelItemAttribs = new LevelItemAttribs(GameVars.LastCommunityPlayedLevelParValue(), GameVars.LastCommunityPlayedLevelBTMChestFound());
										m_finishedLevelsAttribs.put(lastName, levelItemAttribs);
									}
									else
									{
										if(!levelItemAttribs.customChest())
										{
											levelItemAttribs.customChest(GameVars.LastCommunityPlayedLevelBTMChestFound());
										}
										if(levelItemAttribs.par() < GameVars.LastCommunityPlayedLevelParValue())
										{
											levelItemAttribs.par(GameVars.LastCommunityPlayedLevelParValue());
										}
									}
								
									_writeDoneLevelAttribs();
								}
								
								// resetting temp dat
								GameVars.LastCommunityPlayedLevelParValue(0);
								// Both per-play values are cleared so they cannot count for the
								// next completion.
								GameVars.LastCommunityPlayedLevelBTMChestFound(false);
							}
						}
					}
					else
					{
						// reading local finished levels
						FileManager.Instance().readCommaSeparatedValue("Community/CommunityLevels/_Done", OnlineLevelBrowsingState.m_finishedLevels, true);
		
						// reading local finished levels attribs (chest found and best par)
						_recoverDoneLevelAttribs();
					}
					
					// Tab 0 is All and needs no filter; any other saved tab is highlighted and
					// applied again to the new list.
					if(OnlineLevelBrowsingState.m_tabSelected != 0)
					{
						_updateTabSelectionColor(OnlineLevelBrowsingState.m_tabSelected);
						_updateTab();
					}

					m_onListingDoneRepositionnate.onCallback(this, null);
				}
			};
			m_threadLoader = new Thread(r);
			m_threadLoader.start(); 
		}
	}
	
	/**
	 * Writes one entry per map item as "name|chest|par". For example, a level with its chest found
	 * and a best par of 7 becomes "name|1|7". The full map is rewritten each time.
	 */
	protected void _writeDoneLevelAttribs()
	{
		final ArrayList<String> doneAttribs = new ArrayList<String>(20);
		for(final Map.Entry<String, LevelItemAttribs> keys : m_finishedLevelsAttribs.entrySet())
		{
			String attribs = keys.getKey();
			final LevelItemAttribs levelItemAttribs = keys.getValue();
			attribs += "|" + ((levelItemAttribs.customChest()) ? "1" : "0");
			attribs += "|" + levelItemAttribs.par();
			doneAttribs.add(attribs);
		}
		FileManager.Instance().writeCommaSeparatedValue("Community/CommunityLevels/_DoneAttribs", doneAttribs);
	}

	/**
	 * Reads the file only while the static map is empty, so the records load once per process and
	 * later screens reuse the map. Entries with fewer than three "|" fields are skipped; a chest
	 * field above 0 means found.
	 */
	protected void _recoverDoneLevelAttribs()
	{
		if(m_finishedLevelsAttribs.size() == 0)
		{
			final ArrayList<String> doneAttribs = new ArrayList<String>(20);
			FileManager.Instance().readCommaSeparatedValue("Community/CommunityLevels/_DoneAttribs", doneAttribs, true);
			
			for(int i = 0; i < doneAttribs.size(); ++i)
			{
				final String attribs = doneAttribs.get(i);
				
				// The pipe is escaped because split takes a regular expression.
				final String[] arrayDatas = attribs.split("\\|");
				if(arrayDatas != null && arrayDatas.length > 2)
				{
					final String levelNameAttrib = arrayDatas[0];
					final String chestFoundAttrib = arrayDatas[1];
					final String bestParValueAttrib = arrayDatas[2];
					
					m_finishedLevelsAttribs.put(levelNameAttrib, new LevelItemAttribs(Integer.parseInt(bestParValueAttrib), Integer.parseInt(chestFoundAttrib) > 0));
				}
			}
		}
	}
	
	
	/**
	 * A full-screen black overlay at 0.8 alpha sits behind the question, with an answer bar half
	 * the screen wide and 30 pixels high at 55% of the height minus 60. The vote icons are built
	 * last so they are added on top of it.
	 */
	protected void _buildAskUI()
	{
		final float offsety = -60;
		m_backgroundQuestion = new FlxSprite();
		m_backgroundQuestion.createGraphic(FlxG.width, FlxG.height, Color.Black());
		m_backgroundQuestion.scrollFactor = Vector2.Zero();
		m_backgroundQuestion.alpha(0.8f);
		m_backgroundQuestion.visible = false;
		add(m_backgroundQuestion);
		
		m_txtAskQuestion = new FlxText(0, 0, FlxG.width);
		m_txtAskQuestion.alignment = FlxJustification.Center;
		m_txtAskQuestion.color(Color.YellowSub());
		m_txtAskQuestion.scale(3.0f);
		m_txtAskQuestion.y = FlxG.height * 0.5f + offsety;
		m_txtAskQuestion.text("Sample question?");
		m_txtAskQuestion.visible = false;
		add(m_txtAskQuestion);
		
		final float percYAnswer = 0.55f;
		m_backgroundAnwser = new FlxSprite();
		m_backgroundAnwser.createGraphic((int)(FlxG.width * 0.5f), 30, Color.Gray());
		m_backgroundAnwser.scrollFactor = Vector2.Zero();
		m_backgroundAnwser.x = FlxG.width * 0.5f - m_backgroundAnwser.width * 0.5f;
		m_backgroundAnwser.y = FlxG.height * percYAnswer + offsety;
		m_backgroundAnwser.visible = false;
		add(m_backgroundAnwser);

		m_txtAnwser = new FlxText(0, 0, FlxG.width);
		m_txtAnwser.alignment = FlxJustification.Center;
		m_txtAnwser.color(Color.White());
		m_txtAnwser.scale(2.0f);
		m_txtAnwser.y = FlxG.height * percYAnswer + offsety;
		m_txtAnwser.text("Sample answer");
		m_txtAnwser.visible = false;
		add(m_txtAnwser);

		_buildIcons();
	}
	
	/**
	 * With a non-empty sub-answer, the input bar is hidden and that text is shown as a fixed
	 * message. Otherwise the bar is shown and the text is cleared for typing. The rate dialog
	 * passes " " to get the first case. When tweened, everything fades in over 0.25 s, the overlay
	 * to 0.8.
	 */
	protected void _makeQuestionAppear(final String _question, boolean _bTweenApparition, String _subFakeAwnserOrNil)
	{
		m_txtAskQuestion.text(_question);
		m_backgroundQuestion.visible = true;
		m_txtAskQuestion.visible = true;
		if(_subFakeAwnserOrNil != null && _subFakeAwnserOrNil.length() > 0)
		{
			m_backgroundAnwser.visible = false;
			m_txtAnwser.text(_subFakeAwnserOrNil);
		}
		else
		{
			m_backgroundAnwser.visible = true;
			m_txtAnwser.text("");
		}
		m_txtAnwser.visible = true;
		
		float alpha = (_bTweenApparition) ? 0.0f : 1.0f;
		m_backgroundQuestion.alpha(alpha);
		m_txtAskQuestion.alpha(alpha);
		m_backgroundAnwser.alpha(alpha);
		m_txtAnwser.alpha(alpha);
			
		if(_bTweenApparition)
		{
			m_tweenManager.RemoveTweenable(m_backgroundQuestion);
			m_tweenManager.RemoveTweenable(m_txtAskQuestion);
			m_tweenManager.RemoveTweenable(m_backgroundAnwser);
			m_tweenManager.RemoveTweenable(m_txtAnwser);
			
			final float timeFade = 0.25f;
			m_tweenManager.ToAlpha(m_backgroundQuestion, 0.8f, timeFade, EaseType.EASE_INOUTSIN, 0, (CallbackSimple)null);
			m_tweenManager.ToAlpha(m_txtAskQuestion, 1.0f, timeFade, EaseType.EASE_INOUTSIN, 0, (CallbackSimple)null);
			m_tweenManager.ToAlpha(m_backgroundAnwser, 1.0f, timeFade, EaseType.EASE_INOUTSIN, 0, (CallbackSimple)null);
			m_tweenManager.ToAlpha(m_txtAnwser, 1.0f, timeFade, EaseType.EASE_INOUTSIN, 0, (CallbackSimple)null);
		}
	}
	
	/**
	 * The ask state is cleared first, so the next update goes back to normal navigation. The
	 * widgets stay visible at alpha 0; with no tween their alpha is set to 0 at once.
	 */
	protected void _makeQuestionDisappear(final boolean _bTween)
	{
		m_askedType = eAskStuffType.eAskStuffType_None;
		m_bAskThing = false;
		m_bAskThingTriggered = false;
		
		float alpha = (_bTween) ? 1.0f : 0.0f;
		if(_bTween)
		{
			m_tweenManager.RemoveTweenable(m_backgroundQuestion);
			m_tweenManager.RemoveTweenable(m_txtAskQuestion);
			m_tweenManager.RemoveTweenable(m_backgroundAnwser);
			m_tweenManager.RemoveTweenable(m_txtAnwser);
			
			final float timeFade = 0.25f;
			m_tweenManager.ToAlpha(m_backgroundQuestion, 0.0f, timeFade, EaseType.EASE_INOUTSIN, 0, (CallbackSimple)null);
			m_tweenManager.ToAlpha(m_txtAskQuestion, 0.0f, timeFade, EaseType.EASE_INOUTSIN, 0, (CallbackSimple)null);
			m_tweenManager.ToAlpha(m_backgroundAnwser, 0.0f, timeFade, EaseType.EASE_INOUTSIN, 0, (CallbackSimple)null);
			m_tweenManager.ToAlpha(m_txtAnwser, 0.0f, timeFade, EaseType.EASE_INOUTSIN, 0, (CallbackSimple)null);
		}
		else
		{
			m_backgroundQuestion.alpha(alpha);
			m_txtAskQuestion.alpha(alpha);
			m_backgroundAnwser.alpha(alpha);
			m_txtAnwser.alpha(alpha);
		}
	}

	/**
	 * A page of 0 or less becomes 1 and a slot of 0 or less becomes 0. The page count is computed
	 * before the rows and the page text are filled, and the slot is selected last so the cursor
	 * lands on a filled row.
	 */
	protected void _initInfos(final int _idPageOrZero, final int _idEntryOrZero)
	{
		m_idPage = (_idPageOrZero > 0) ? _idPageOrZero : 1;
		_computeNumPage();
		_updateEntriesInfoAndVisibility();
		_updatePageInfo();
		_selectEntry((_idEntryOrZero > 0) ? _idEntryOrZero : 0);
	}
	
	/**
	 * Online mode looks for the last played archive name plus ".btm", local mode for the last
	 * edited folder name. The index counts items before the match. A match at index 12 gives page
	 * 12/5+1 = 3 and slot 12%5 = 2; no match gives page 1, slot 0.
	 */
	protected void _repositionnateCursorOnlastKnownEntry(final boolean _bRepositionnateOnLastKnown)
	{
		if(m_levelNames == null || m_levelNames.size() == 0)
		{
			return;
		}
		
		LevelItem curLI = null;
		String curName = null;
		int index = 0;
		int page  = 0;
		
		if(_bRepositionnateOnLastKnown)
		{
			// repositionning cursor on loaded 
			if(m_bOnlineBrowsing)
			{
				curName = GameVars.LastCommunityPlayedLevelArchiveName() + ".btm";
			}
			else
			{
				curName = GameVars.LastCommunityEditLevelFolderName();
			}

			if(curName != null && curName.length() > 0)
			{
				for(final LevelItem levelItem : m_levelNames)
				{
					if(levelItem.LevelFileName().equals(curName))
					{
						curLI = levelItem;
						break;
					}
					index++;
				}
			}
		}
		if(curLI == null)
		{
			index = 0;
		}
		if(index >= 0)
		{
			page = (index / OnlineLevelBrowsingState.NumEntriesMaxPerPage) + 1;
			index = index % OnlineLevelBrowsingState.NumEntriesMaxPerPage;	
		}
		_initInfos(page, index);
		_updateEntriesInfoAndVisibility();
	}
	
	/**
	 * The upload callbacks run on the package worker. They clear the loading flag, put the cursor
	 * back on the edited level, hide the logo and queue the result message.
	 */
	protected void _onUploadDone()
	{
		m_bLoadingStuff = false;
		_repositionnateCursorOnlastKnownEntry(true);
		_tweenLogoOff();
		_triggerAsk(eAskStuffType.eAskStuffType_LevelSubmitted);
	}
	
	protected void _onUploadFailed()
	{
		m_bLoadingStuff = false;
		_repositionnateCursorOnlastKnownEntry(true);
		_tweenLogoOff();
		_triggerAsk(eAskStuffType.eAskStuffType_LevelSubmittedFailed);
	}
	
	protected void _onUploadFail()
	{	// not triggered at the moment
		m_bLoadingStuff = false;
		_tweenLogoOff();
	}
	
	/**
	 * The content was not played unchanged since the last edit; the dialog offers to play it, and
	 * confirming sets the deferred upload.
	 */
	protected void _onUploadLevelNeedToBePlayed()
	{
		m_bLoadingStuff = false;
		_tweenLogoOff();
		_triggerAsk(eAskStuffType.eAskStuffType_RequirePlay);
	}
	
	/**
	 * Shows the version message when the screen was started with ErrorTryToLoadLevelFromFuture; it
	 * runs after every listing.
	 */
	protected void _checkLevelErrorMessage()
	{
		if(m_action == eLoadAction.ErrorTryToLoadLevelFromFuture)
		{
			_triggerAsk(eAskStuffType.eAskStuffType_LevelFromTheFuture);
		}
	}
	
	/**
	 * Shows the rows or the empty message, clears loading, places the cursor and hides the logo.
	 * In local mode, a saved-content start with a deferred Upload starts the upload. In online
	 * mode, after a finished level, another creator's level asks for a rating, while the player's
	 * own level goes straight to the autoplay check.
	 */
	protected void _onListingDone(final boolean _repositionnate)
	{
		if(m_levelNames == null)
		{
			// no listing available, leave the UI untouched
			return;
		}
		
		m_bSomethingInBase = (m_levelNames.size() > 0);
		
		if(!m_bSomethingInBase)
		{
			m_txtEmptyBank.visible = true;
			m_entriesLayer.visible = false;
		}
		else
		{
			m_txtEmptyBank.visible = false;
			m_entriesLayer.visible = true;
		}
		
		// Must be cleared before the mode-specific part, because _onSharePressed and the package
		// thread refuse to run while loading.
		m_bLoadingStuff = false;
		_repositionnateCursorOnlastKnownEntry(_repositionnate);
		_tweenLogoOff();
			
		if(!m_bOnlineBrowsing)
		{
			if(m_action == eLoadAction.SaveFinishedLevelContentDat)
			{
				if(m_actionDeferred == eLoadAction.Upload)
				{
					_onSharePressed();
				}
			}
		}
		else
		{
			if(m_action == eLoadAction.CommunityLevelDone)
			{
				final String lastName = GameVars.LastCommunityPlayedLevelArchiveName();
				if(lastName != null)
				{
					// A level is treated as the player's own when its archive name contains this
					// user's id, so no vote is asked.
					if(!lastName.contains(GameVars.UserID()))
					{
						_triggerAsk(eAskStuffType.eAskStuffType_Rate);
					}
					else
					{
						m_bCheckAutoplayNextlevel = true;
					}
				}
			}
		}
		m_actionDeferred = eLoadAction.None;
	}
	
	/**
	 * Hides the rows and fades the logo in while it bounces with an endless ping-pong scale tween;
	 * _tweenLogoOff removes those tweens and fades it out.
	 */
	protected void _tweenLogoOn()
	{
		m_entriesLayer.visible = false;
		m_logoLoading.visible = true;
		m_logoLoading.alpha(0.0f);
		m_logoLoading.scale(1.0f);
		m_tweenManager.RemoveTweenable(m_logoLoading);
		m_tweenManager.ToAlpha(m_logoLoading, 1.0f, 0.1f, EaseType.EASE_INOUTSIN, 0, (CallbackSimple)null);
		m_tweenManager.ToAlpha(m_logoLoading, 1.0f, 0.1f, EaseType.EASE_INOUTSIN, 0, (CallbackSimple)null);
		m_tweenManager.ToScale(m_logoLoading, new Vector2(1.2f), 0.5f, EaseType.EASE_OUTBOUNCE, 0, LoopType.PingPong);
	}
	
	protected void _tweenLogoOff()
	{
		m_tweenManager.RemoveTweenable(m_logoLoading);
		m_tweenManager.ToAlpha(m_logoLoading, 0.0f, 0.1f, EaseType.EASE_INOUTSIN, 0, (CallbackSimple)null);
	}
	
	/**
	 * Ceiling division: 12 items give 12/5 = 2 plus 1 for the remainder, so 3 pages; 10 give 2; 0
	 * give 0.
	 */
	void _computeNumPage()
	{
		m_numPage = m_levelNames.size() / OnlineLevelBrowsingState.NumEntriesMaxPerPage;
		if(m_levelNames.size() % OnlineLevelBrowsingState.NumEntriesMaxPerPage != 0)
		{
			m_numPage++;
		}
	}

	/**
	 * Absolute list index of the selected row: page 3, slot 2 gives 12. A slot of -1 counts as 0.
	 */
	int _getIndexLevelOnPage()
	{
		return (m_idPage-1) * OnlineLevelBrowsingState.NumEntriesMaxPerPage + ((m_menuEntrySelected >= 0) ? m_menuEntrySelected : 0);
	}

	int _getFirstIndexLevelOnPage()
	{
		return (m_idPage-1) * OnlineLevelBrowsingState.NumEntriesMaxPerPage;
	}
	
	/**
	 * Selecting the slot that is already selected does nothing, so the cursor animation is not
	 * restarted. The old slot is kept so it can be unselected.
	 */
	protected void _selectEntry(final int _slot)
	{
		if(!m_bSomethingInBase)
		{
			return;
		}
		
		if(_slot != m_menuEntrySelected)
		{
			m_menuEntrySelectedOld = m_menuEntrySelected;
			m_menuEntrySelected = _slot;
			_updateCursorPos();
			_tiltCursors();
			_selectNewUnselectOldEntry();
		}
	}
	
	void _selectNewUnselectOldEntry()
	{
		if(!m_bSomethingInBase)
		{
			return;
		}
		
		if(m_menuEntrySelected >= 0 && m_menuEntrySelected < m_menuEntries.length)
		{
			m_menuEntries[m_menuEntrySelected].select();
		}
		if(m_menuEntrySelectedOld != m_menuEntrySelected)
		{
			if(m_menuEntrySelectedOld >= 0 && m_menuEntrySelectedOld < m_menuEntries.length)
			{
				m_menuEntries[m_menuEntrySelectedOld].unselect();
			}
		}
	}
	
	/**
	 * Scans from slot 0 to the first hidden row to find the last filled slot and moves the
	 * selection up to it. For example, slot 4 on a last page of two items becomes slot 1; if no
	 * row is visible, the last filled slot stays 0.
	 */
	void _recomputeSelectEntryOnNewPage()
	{
		if(!m_bSomethingInBase)
		{
			return;
		}
		
		int maxMenuEntry = 0;
		for(int i = 0; i < OnlineLevelBrowsingState.NumEntriesMaxPerPage; ++i)
		{
			if(m_menuEntries[i].visible())
			{
				maxMenuEntry = i;
			}
			else
			{
				break;
			}
		}
		if(maxMenuEntry < m_menuEntrySelected)
		{
			_selectEntry(maxMenuEntry);
		}
	}
	
	/**
	 * Each cursor is centred on the selected entry's left or right edge at its vertical centre;
	 * m_menuEntrySelected must be a valid slot here.
	 */
	void _updateCursorPos()
	{
		if(!m_bSomethingInBase)
		{
			return;
		}
		
		m_cursorLeft.visible = true;
		m_cursorRight.visible = true;
		m_cursorLeft.x  = m_menuEntries[m_menuEntrySelected].getLeftX()  - m_cursorLeft.width  * 0.5f;
		m_cursorRight.x = m_menuEntries[m_menuEntrySelected].getRightX() - m_cursorRight.width * 0.5f;
		m_cursorLeft.y  = m_menuEntries[m_menuEntrySelected].getCenterY()- m_cursorLeft.height * 0.5f;
		m_cursorRight.y = m_menuEntries[m_menuEntrySelected].getCenterY()- m_cursorRight.height * 0.5f;
	}
	
	/**
	 * The cursors drop to half scale and bounce back to full size over 0.5 s each time the
	 * selection changes.
	 */
	void _tiltCursors()
	{
		if(!m_bSomethingInBase)
		{
			return;
		}
		m_cursorLeft.scale(0.5f);
		m_cursorRight.scale(0.5f);
		m_tweenManager.ToScale(m_cursorLeft, Vector2.One(), 0.5f, EaseType.EASE_OUTBOUNCE, 0, (CallbackSimple)null);
		m_tweenManager.ToScale(m_cursorRight, Vector2.One(), 0.5f, EaseType.EASE_OUTBOUNCE, 0, (CallbackSimple)null);
	}
	
	/**
	 * Row i shows list item (page-1)*5 + i; slots past the end are hidden. Local mode sets only
	 * the text. Online mode also sets the colors: red plus the update icon for an outdated
	 * download, gold for a finished current one, black for other downloads and gray for
	 * online-only levels.
	 */
	protected void _updateEntriesInfoAndVisibility()
	{
		if(!m_bSomethingInBase)
		{
			return;
		}
		
		final int indexLevel = _getFirstIndexLevelOnPage();
		
		LevelItem item = null;
		
		for(int i = 0; i < OnlineLevelBrowsingState.NumEntriesMaxPerPage; ++i)
		{
			final int realIndex = indexLevel + i;
			if(m_levelNames.size() > realIndex)
			{
				try
				{
					item = m_levelNames.get(realIndex);
				}
				catch(Exception e)
				{
					item = null;
				}
				
				if(item != null)
				{
					m_menuEntries[i].visible(true);
					m_menuEntries[i].setText(_getLevelFriendlyName(item.LevelFileName()));
					
					if(m_bOnlineBrowsing)
					{
						if(m_levelFeatured != null && m_levelFeatured.contains(item))
						{
							m_featuredIcons[i].visible = true;
						}
						else
						{
							m_featuredIcons[i].visible = false;
						}
						
						if(m_levelSaveLocally != null && m_levelSaveLocally.contains(item))
						{
							m_onlineIcons[i].visible = false;
							m_localIcons[i].visible = true;
							
							// Drops the extension, so "x.btm" becomes "x", the form used as the
							// key in the finished list and the attribute map.
							final String nameWithoutExt = item.LevelFileName().substring(0, item.LevelFileName().lastIndexOf('.'));
							
							// need update ?
							if(!item.upToDate())
							{
								m_menuEntries[i].setTextColor(Color.Red());
								m_updateAvailableIcons[i].visible = true;
							}
							else
							{
								if(m_finishedLevels != null && m_finishedLevels.contains(nameWithoutExt))
								{
									m_menuEntries[i].setTextColor(new Color(215, 154, 0, 255));
								}
								else
								{
									m_menuEntries[i].setTextColor(Color.Black());
								}
								m_updateAvailableIcons[i].visible = false;
							}
							
							// refreshing info from locally saved attribs
							final LevelItemAttribs levelItemAttribs = m_finishedLevelsAttribs.get(nameWithoutExt);
							if(levelItemAttribs != null)
							{
								item.customChestFound(levelItemAttribs.customChest());
								item.bestPar(levelItemAttribs.par());
							}
						}
						else
						{
							m_onlineIcons[i].visible = true;
							m_localIcons[i].visible = false;
							m_updateAvailableIcons[i].visible = false;
							m_menuEntries[i].setTextColor(Color.Gray());
						}
						m_txtThumbUp[i].visible = true;
						m_txtThumbDown[i].visible = true;
						m_txtLevelAutor[i].visible = true;
						m_txtThumbUp[i].text(Integer.toString(item.thumbUp()));
						m_txtThumbDown[i].text(Integer.toString(item.thumbDown()));
						// Three-digit counts shrink the text from 1.5 to 1.1 scale to fit the
						// 15-pixel boxes.
						if(item.thumbUp() > 99 || item.thumbDown() > 99)
						{
							m_txtThumbUp[i].scale(1.1f);
							m_txtThumbDown[i].scale(1.1f);
						}
						else
						{
							m_txtThumbUp[i].scale(1.5f);
							m_txtThumbDown[i].scale(1.5f);
						}
						m_chestIcons[i].visible = item.hasCustomChest();
						if(m_chestIcons[i].visible)
						{
							if(item.customChestFound())
							{
								m_chestIcons[i].color(Color.White());
							}
							else
							{
								m_chestIcons[i].color(new Color(0.4f, 0.4f, 0.4f));
							}
						}
						// The star shows only when the level has a par: green if the best value is
						// above par, white if equal, dark gray if below.
						m_starIcons[i].visible = item.par() > 0;
						if(m_starIcons[i].visible)
						{
							if(item.bestPar() > item.par())
							{
								m_starIcons[i].color(new Color(0, 255, 0, 255));
							}
							else if(item.bestPar() == item.par())
							{
								m_starIcons[i].color(Color.White());
							}
							else
							{
								m_starIcons[i].color(new Color(0.2f, 0.2f, 0.2f));
							}
						}
						m_thumbsUpIcons[i].visible = true;
						m_thumbDownIcons[i].visible = true;
						m_txtLevelAutor[i].text(item.Author());
					}
				}
				else
				{
					m_menuEntries[i].visible(false);
					_hideIcons(i);
				}
			}
			else
			{
				_hideIcons(i);
			}
		}
	}

	/**
	 * Hides every widget of one row, the menu entry included.
	 */
	protected void _hideIcons(int i)
	{
		m_menuEntries[i].visible(false);
		m_txtThumbUp[i].visible = false;
		m_txtThumbDown[i].visible = false;
		m_txtLevelAutor[i].visible = false;
		m_featuredIcons[i].visible = false;
		m_localIcons[i].visible = false;
		m_thumbsUpIcons[i].visible = false;
		m_onlineIcons[i].visible = false;
		m_thumbDownIcons[i].visible = false;
		m_updateAvailableIcons[i].visible = false;
		m_chestIcons[i].visible = false;
		m_starIcons[i].visible = false;
	}
	
	/**
	 * Replaces the "page 0/0" placeholder with, for example, "3/7".
	 */
	protected void _updatePageInfo()
	{
		m_txtPageInfo.text(Integer.toString(m_idPage) + "/" + Integer.toString(m_numPage));
	}
	
	/**
	 * Cuts at the last '#', so "Castle#7" becomes "Castle"; a name without '#' is returned
	 * unchanged.
	 */
	protected String _getLevelFriendlyName(final String _longName)
	{
		if(_longName.contains("#"))
		{
			return _longName.substring(0, _longName.lastIndexOf('#'));
		}
		return _longName;
	}
	
	@Override
	public void destroy()
	{
		super.destroy();
		m_newsFeed.destroy();
	}
	
	/**
	 * Ignored while loading or launching. Hovering a tab only recolors the tab bar, while hovering
	 * a visible row selects it.
	 */
	@Override
	protected void _onNewEntryUnderMouse(MainMenuEntry _entry, int slot, int groupId)
	{
		if(!m_bLoadingStuff && !m_bLaunchingLevel)
		{
			if(_entry.visible())
			{
				if(m_watchIdTabEntries == groupId)
				{
					_updateTabSelectionColor(slot);
				}
				else
				{
					_selectEntry(slot);	
				}
			}
		}
	}
	
	@Override
	protected void _onNewEntryMouseLeave(MainMenuEntry _entry, int slot, int groupId)
	{
		if(!m_bLoadingStuff && !m_bLaunchingLevel)
		{
			if(_entry.visible())
			{
				if(m_watchIdTabEntries == groupId)
				{
					_updateTabSelectionColor(-1);
				}
			}
		}
	}
	
	/**
	 * The selected tab always stays yellow, even under the mouse; only another hovered tab turns
	 * gray, and the rest are white.
	 */
	protected void _updateTabSelectionColor(final int _mouseOverIdOrNeg)
	{
		for(int i = 0; i < m_tabEntries.length; ++i)
		{
			if(i == m_tabSelected)
			{
				m_tabEntries[i].changeBarColor(Color.YellowSub());
			}
			else
			if(i == _mouseOverIdOrNeg)
			{
				m_tabEntries[i].changeBarColor(Color.Gray());
			}
			else
			{
				m_tabEntries[i].changeBarColor(Color.White());
			}
		}
	}
	
	/**
	 * Clicking another tab switches to it and re-filters from page 1, but only when no loader is
	 * running. Clicking a row acts like pressing select.
	 */
	@Override
	protected void _onEntryUnderMouseSelected(MainMenuEntry _entry, int slot, int groupId)
	{
		if(_entry.visible())
		{
			if(m_watchIdTabEntries == groupId)
			{
				if(!m_bLoadingStuff)
				{
					if(m_tabSelected != slot)
					{
						m_tabSelected = slot;
						_updateTabSelectionColor(slot);
						_filterTab(true);
					}
				}
			}
			else
			{
				_onSelectPressed();
			}
		}
	}
	
	/**
	 * Wraps around both ends: tab 4 + 1 goes to 0, and tab 0 - 1 goes to 4. In local mode
	 * m_tabEntries is null, so the shoulder buttons do nothing.
	 */
	protected void _skipTab(final int _shift)
	{
		if(!m_bLoadingStuff)
		{
			if(m_tabEntries != null)
			{
				int nextTab = m_tabSelected + _shift;
				if(nextTab >= m_tabEntries.length)
				{
					nextTab = 0;
				}
				else
				if(nextTab < 0)
				{
					nextTab = m_tabEntries.length -1;
				}
				
				if(nextTab != m_tabSelected)
				{
					m_tabSelected = nextTab;
					_updateTabSelectionColor(nextTab);
					_filterTab(true);
				}
			}
		}
	}

	/**
	 * Each frame: news feed, autoplay, a launch flagged by a worker, then the open dialog, which
	 * ends the frame, then opening a queued dialog, then normal navigation.
	 */
	@Override
	public void update()
	{
		super.update();
		
		m_newsFeed.update();
		
		// the loader raises the flag before it lists the levels: wait until the listing is done
		if(m_bCheckAutoplayNextlevel && !m_bLoadingStuff)
		{
			m_bCheckAutoplayNextlevel = false;
			
			// autoplay
			if(GameVars.NextCommunityAutoplayLevelName() != null)
			{
				_checkAutoLoadLevel();
				return;	// skip the rest of the frame while the next level is launched
			}
		}
		
		if(m_bLaunchSelectedLevelOnFrame)
		{
			// Loading is cleared first, because _launchSelectedLevel refuses to start while it is
			// set.
			m_bLaunchSelectedLevelOnFrame = false;
			m_bLoadingStuff = false;
			_launchSelectedLevel();
		}
		
		if(m_bAskThing)
		{
			if(m_askedType == eAskStuffType.eAskStuffType_Rate)
			{
				// Rating keys: X or Y votes up, Y or S skips, B or N votes down. The number passed
				// to the vote icons picks the bounce (0 up, 1 none, 2 down), and each choice then
				// allows the autoplay check.
				if(InputManager.IsNewButtonPress(Buttons.X, true) || InputManager.IsNewKeyPress(Keys.Y))
				{
					_thumbs(true);
					_makeQuestionDisappear(true);
					_templateAllowIconListening(true);
					_makeVoteIconsAppearDisappear(false, 0.25f, 0, false);
					m_bCheckAutoplayNextlevel = true;
				}
				else
				if(InputManager.IsNewButtonPress(Buttons.Y, true) || InputManager.IsNewKeyPress(Keys.S))
				{
					_makeQuestionDisappear(true);
					_templateAllowIconListening(true);
					_makeVoteIconsAppearDisappear(false, 0.25f, 1, false);
					if(m_action == eLoadAction.CommunityLevelDone)
					{
						m_action = eLoadAction.None;
					}
					m_bCheckAutoplayNextlevel = true;
				}
				else
				if(InputManager.IsNewButtonPress(Buttons.B, true) || InputManager.IsNewKeyPress(Keys.N))
				{
					_thumbs(false);					
					_makeQuestionDisappear(true);
					_templateAllowIconListening(true);
					_makeVoteIconsAppearDisappear(false, 0.25f, 2, false);
					m_bCheckAutoplayNextlevel = true;
				}
			}
			else
			if(m_askedType == eAskStuffType.eAskStuffType_DeleteCreation)
			{
				// Confirming with X or Y deletes only a local workspace item (online() false): it
				// is removed from both lists and its folder is deleted. The selection then steps
				// back and the page count is recomputed.
				if(InputManager.IsNewButtonPress(Buttons.X, true) || InputManager.IsNewKeyPress(Keys.Y))
				{
					_makeQuestionDisappear(true);
					_templateAllowIconListening(true);
					_makeVoteIconsAppearDisappear(false, 0.25f, 0, true);
										
					
					final LevelItem selection = _getSelectedLevelItem();
					if(selection != null && !selection.online())
					{
						// deleting local file
						if(m_levelNames != null)
						{
							m_levelNames.remove(selection);
						}
						if(m_levelNamesBackupSearch != null)
						{
							m_levelNamesBackupSearch.remove(selection);
						}
						
						FileManager.Instance().deleteFolder("/Community/MyWorkspace/" + selection.LevelFileName());
						
						_selectNextEntry(true);
						_computeNumPage();
						// stepping back from the first slot wraps to the last page, which may be gone now
						m_idPage = Math.max(1, Math.min(m_idPage, m_numPage));
						_updatePageInfo();
						_updateEntriesInfoAndVisibility();
						_recomputeSelectEntryOnNewPage();
						// the last level gone, the workspace shows its empty message
						m_bSomethingInBase = !m_levelNames.isEmpty();
						m_txtEmptyBank.visible = !m_bSomethingInBase;
						m_entriesLayer.visible = m_bSomethingInBase;
					}
				}
				else
				if(InputManager.IsNewButtonPress(Buttons.B, true) || InputManager.IsNewKeyPress(Keys.N) || InputManager.IsNewKeyPress(Keys.Escape))
				{					
					_makeQuestionDisappear(true);
					_templateAllowIconListening(true);
					_makeVoteIconsAppearDisappear(false, 0.25f, 2, true);
				}
			}
			else
			if(InputManager.IsNewKeyPress(Keys.Escape) || InputManager.IsNewButtonPress(Buttons.B, true))
			{
				// Escape or B closes only the text-entry and require-play dialogs; the result
				// messages close only with confirm, and rate and delete are handled above.
				if(m_askedType == eAskStuffType.eAskStuffType_Report || m_askedType == eAskStuffType.eAskStuffType_Search || m_askedType == eAskStuffType.eAskStuffType_LevelName || m_askedType == eAskStuffType.eAskStuffType_RequirePlay || m_askedType == eAskStuffType.eAskStuffType_DuplicateCreation)
				{
					_makeQuestionDisappear(true);
					_templateAllowIconListening(true);
				}
			}
			else
			if(InputManager.IsNewKeyPress(Keys.Enter) || InputManager.IsNewButtonPress(Buttons.A, true) || InputManager.IsLeftMouseButtonPress())
			{
				switch(m_askedType)
				{
				case eAskStuffType_LevelName:
					// The new folder is "name#userid" and the level is the default content with
					// "[n]" replaced by the name. With disk saving it is written as .xml.dat or
					// .xml; otherwise it is kept in GameVars. The editor then opens on it.
					if(m_txtAnwser.text().length() > 0)
					{
						// create new level
						final String levelName = m_txtAnwser.text();
						final String levelFolderName = levelName + "#" + GameVars.UserID();
						final String levelFullDir = "/Community/MyWorkspace/" + levelFolderName + "/";
						final String levelData = DefaultLevel.GetDefaultContent().replace("[n]", levelName);
						if(MACRO.ALLOW_SAVE_LEVEL_ON_DISK)
						{
							FileManager.Instance().createLevelEditDir(levelFullDir);
							if(MACRO.ENCRYPT_LEVEL_EDITOR_FILES)
							{
								FileManager.Instance().writeTextFileContent(levelFullDir+levelName+".xml.dat", true, levelData);
							}
							else
							{
								FileManager.Instance().writeTextFileContent(levelFullDir+levelName+".xml", false, levelData);
							}
						}
						else
						{
							// demo without the ability to save things locally
							GameVars.LastLevelFakeEdit(levelName);
							GameVars.LastLevelFakeEditContent(levelData);
						}
						GameVars.LastCommunityEditLevelFolderName(levelFolderName);
						GameVars.LastCommunityEditLevelXmlName(levelName);
						FlxG.fade.start(Color.Black());
						FlxG.state(new PlayState(false, true, GameVars.LastCommunityEditLevelXmlName(), "Community"));
					}
					break;
				case eAskStuffType_Search:
				{
					final String search = m_txtAnwser.text();
					
					// An empty confirm removes the filter and keeps the cursor where it was; a
					// non-empty search filters and then looks for the last played level in the
					// result.
					if(m_lastSearch == null || m_lastSearch.equals(search))
					{
						if(search.length() == 0)
						{
							_filter(null);
							_onListingDone(false);
						}
						else
						{
							_filter(search);
							_onListingDone(true);
						}
					}
					_templateAllowIconListening(true);
					_makeQuestionDisappear(true);					
					break;
				}
				case eAskStuffType_RequirePlay:
					_templateAllowIconListening(true);
					_makeQuestionDisappear(true);
					// m_actionDeferred is static, so it holds when this screen is rebuilt after
					// the play; a later start with SaveFinishedLevelContentDat then starts the
					// upload from _onListingDone.
					m_actionDeferred = eLoadAction.Upload;
					_onSelectPressed();
					break;
				case eAskStuffType_Report:
				{
					LevelItem li = _getSelectedLevelItem();
					if(li != null)
					{
						if(FileManager.Instance().fileExists("/Community/CommunityLevels", li.LevelFileName()))
						{
							final String report = m_txtAnwser.text();
		
							if(report != null && report.length() > 0)
							{
								_reportLevel(li, report);
							}
						}
					}
					_templateAllowIconListening(true);
					_makeQuestionDisappear(true);
					break;
				}
				case eAskStuffType_LevelSubmitted:
				case eAskStuffType_LevelSubmittedFailed:
				case eAskStuffType_LevelFromTheFuture:
					// Closing a result message runs _onListingDone again, which shows the list or
					// the empty message and places the cursor.
					_makeQuestionDisappear(true);
					_templateAllowIconListening(true);
					_onListingDone(true);
					break;
				case eAskStuffType_UserNameBeforeUpload:
				{
					// The name is trimmed and must not be empty. It is saved through LoginManager
					// before packaging starts, so the package and file names use it.
					final String userName = m_txtAnwser.text().trim();
					if(userName.length() > 0)
					{
						LoginManager.Instance().currentUserName(userName, true);
						_templateAllowIconListening(true);
						_makeQuestionDisappear(true);						
						_launchPackageThread();
					}
					break;
				}
				case eAskStuffType_DuplicateCreation:
				{
					// Copies the selected folder to "name#userid" and renames its level file to
					// the new name (.xml.dat, plus .xml under DEBUG). The workspace is reloaded
					// even when nothing was copied.
					if(m_txtAnwser.text().length() > 0)
					{
						final String duplicateLevelName = m_txtAnwser.text();
						final String duplicateLevelFolderName = duplicateLevelName + "#" + GameVars.UserID();
						final String duplicateLevelFullDir = "/Community/MyWorkspace/" + duplicateLevelFolderName + "/";
						
						final LevelItem currentLevelItem = _getSelectedLevelItem();
						if(currentLevelItem != null)
						{
							final String originalLevelFullDir = "/Community/MyWorkspace/" + currentLevelItem.LevelFileName() + "/";
							if(FileManager.Instance().duplicateDirectory(originalLevelFullDir, duplicateLevelFullDir, true))
							{
								final String friendlyLevelName = duplicateLevelFullDir + currentLevelItem.FriendlyLevelName();
								final String friendlyLevelNameDuplicated = duplicateLevelFullDir + duplicateLevelName;
								if(MACRO.DEBUG) FileManager.Instance().renameFileOrFolder(friendlyLevelName + ".xml", friendlyLevelNameDuplicated + ".xml");
								FileManager.Instance().renameFileOrFolder(friendlyLevelName + ".xml.dat", friendlyLevelNameDuplicated + ".xml.dat");
							}
						}
					}

					_makeQuestionDisappear(true);
					_templateAllowIconListening(true);
					_loadWorkspaceThreaded();

					break;
				}
				default:break;
				}
			}
			else
			{
				if(InputManager.IsKeyDown(Keys.Back))
				{
					if(InputManager.IsNewKeyPress(Keys.Back))
					{
						m_timeAutoBack = -1.0f;	// first press deletes a character right away
					}
					else
					{
						m_timeAutoBack -= FlxG.elapsed;
					}
					
					if(m_timeAutoBack < 0.0f)
					{
						m_timeAutoBack = m_timeAutoBackTick;
						// Only deletes while the overlay is shown, so a leftover backspace after
						// closing changes nothing.
						if(m_txtAnwser.text().length() > 0 && m_backgroundQuestion.visible)
						{
							m_txtAnwser.text(m_txtAnwser.text().substring(0, m_txtAnwser.text().length() - 1));
						}
					}
				}
				else
				{
					m_timeAutoBack = m_timeAutoBackTick;	// reset auto back timer
					
					switch(m_askedType)
					{
						case eAskStuffType_LevelName:
						case eAskStuffType_Search:
						case eAskStuffType_Report:
						case eAskStuffType_UserNameBeforeUpload:
						case eAskStuffType_DuplicateCreation:
						{
							// Level and duplicate names allow up to 22 characters, other text up
							// to 40; _acceptableLetter filters each typed character.
							int limitChar = 40;
							if(m_askedType == eAskStuffType.eAskStuffType_LevelName || m_askedType == eAskStuffType.eAskStuffType_DuplicateCreation)
							{
								limitChar = 22;
							}
							final char letter = InputManager.GetNewKeyboardReadableKeyPress();
							if(_acceptableLetter(letter) && m_txtAnwser.text().length() < limitChar)
							{
								m_txtAnwser.text(m_txtAnwser.text() + letter);
							}
							break;
						}
						default: break;
					}
				}
			}
			return;
		}
		
		// tested after the m_bAskThing block, so a new question does not open while one is already handled
		if(m_bAskThingTriggered && !m_bAskThing)
		{
			// The question becomes active only now, and the corner buttons stop listening until it
			// closes.
			m_bAskThingTriggered = false;
			m_bAskThing = true;
			_templateAllowIconListening(false);
			
			final TextDataBase tdb = TextDataBase.Instance();
			switch(m_askedType)
			{
				case eAskStuffType_LevelName:
					_makeQuestionAppear(tdb.getText("TXT_NAME_OF_THE_LEVEL"), true, null);
					break;
				case eAskStuffType_Search:
					_makeQuestionAppear(tdb.getText("TXT_SEARCH_FILTER"), true, null);
					break;
				case eAskStuffType_RequirePlay:
					_makeQuestionAppear(tdb.getText("TXT_NEED_PLAY"), true, tdb.getText("TXT_VALIDATE_TO_PLAY"));
					break;
				case eAskStuffType_Report:
					_makeQuestionAppear(tdb.getText("TXT_WHATS_WRONG_LEVEL"), true, null);
					break;
				case eAskStuffType_LevelSubmitted:
					if (m_bWaitingApproval)
					{
						_makeQuestionAppear(tdb.getText("TXT_WAITING_APPROVAL"), true, tdb.getText("TXT_WAITING_APPROVAL_DESC"));
					}
					else
					{
						_makeQuestionAppear(tdb.getText("TXT_LEVEL_UPLOADED"), true, tdb.getText("TXT_FIND_IT_IN_COMMUNITY"));
					}
					break;
				case eAskStuffType_LevelSubmittedFailed:
					_makeQuestionAppear(tdb.getText("TXT_FAIL_UPLOAD"), true, tdb.getText("TXT_SOME_PROBLEM"));
					break;
				case eAskStuffType_Rate:
					// A single space is a non-empty sub-answer, so no input bar is shown under the
					// vote icons.
					_makeQuestionAppear(tdb.getText("TXT_WAS_THIS_LEVEL_COOL"), true, " ");
					_makeVoteIconsAppearDisappear(true, 1.0f, -1, false);
					break;
				case eAskStuffType_UserNameBeforeUpload:
					_makeQuestionAppear(tdb.getText("TXT_USERNAME"), true, null);
					break;
				case eAskStuffType_LevelFromTheFuture:
					String subInfo = tdb.getText("TXT_LVL_VERSION_COMPARE");
					// The message takes the game's version for "[y]" and the level's version,
					// passed through NextStartAction, for "[v]".
					subInfo = subInfo.replace("[y]", GameVars.GameVersion());
					subInfo = subInfo.replace("[v]", m_nextStartActionArgs);
					_makeQuestionAppear(tdb.getText("TXT_LVL_REQUIRE_GAME_UPDATE"), true, subInfo);
					break;
				case eAskStuffType_DeleteCreation:
					_makeQuestionAppear(tdb.getText("TXT_LVL_DEL_1"), true, tdb.getText("TXT_LVL_DEL_2"));
					_makeVoteIconsAppearDisappear(true, 1.0f, -1, true);
					
					break;
				case eAskStuffType_DuplicateCreation:
					_makeQuestionAppear(tdb.getText("TXT_LVL_DUP_1"), true, null);
					break;	
				default:break;
			}
		}

		// Navigation runs only with no loader, launch or dialog. Shoulder buttons change tabs,
		// left/right change pages and up/down change rows. Delete removes a downloaded copy online
		// or asks first locally, and Insert duplicates in local mode.
		if(!m_bLoadingStuff && !m_bLaunchingLevel && !m_bAskThing)
		{
			if(InputManager.IsNewButtonPress(Buttons.LeftShoulder))
			{
				_skipTab(-1);
			}
			else
			if(InputManager.IsNewButtonPress(Buttons.RightShoulder))
			{
				_skipTab(1);
			}

			// gamepad left/right: pages, up/down: entries
			else 
			if(InputManager.IsNewButtonPress(Buttons.LeftThumbstickRight) || InputManager.IsNewButtonPress(Buttons.DPadRight))
			{
				_skipPage(1);
			}
			else
			if(InputManager.IsNewButtonPress(Buttons.LeftThumbstickLeft) || InputManager.IsNewButtonPress(Buttons.DPadLeft))
			{
				_skipPage(-1);
			}
			else
			if(InputManager.IsNewButtonPress(Buttons.LeftThumbstickDown) || InputManager.IsNewButtonPress(Buttons.DPadDown))
			{
				_selectNextEntry(false);
			}
			else
			if(InputManager.IsNewButtonPress(Buttons.LeftThumbstickUp) || InputManager.IsNewButtonPress(Buttons.DPadUp))
			{
				_selectNextEntry(true);
			}
			else if(InputManager.IsNewKeyPress(Keys.Delete))
			{
				if(m_bOnlineBrowsing)
				{
					final LevelItem selection = _getSelectedLevelItem();
					// An online Delete removes only the downloaded file. A level that is also on
					// the server stays listed and shows the online icon next time; a level that
					// exists only on disk is dropped from both lists.
					if(selection != null && m_levelSaveLocally.contains(selection))
					{
						m_levelSaveLocally.remove(selection);
						
						if(!selection.online())
						{
							// removing non-online level from the lists
							if(m_levelNames != null)
							{
								m_levelNames.remove(selection);
							}
							if(m_levelNamesBackupSearch != null)
							{
								m_levelNamesBackupSearch.remove(selection);
							}
							// the list got shorter: no page past the last one
							_computeNumPage();
							m_idPage = Math.max(1, Math.min(m_idPage, m_numPage));
							_updatePageInfo();
						}
						
						FileManager.Instance().deleteFile("/Community/CommunityLevels/" + selection.LevelFileName());
						_updateEntriesInfoAndVisibility();
						_recomputeSelectEntryOnNewPage();
					}
				}
				else
				{
					_triggerAsk(eAskStuffType.eAskStuffType_DeleteCreation);
				}
			}
			else if(InputManager.IsNewKeyPress(Keys.Insert))
			{
				if(!m_bOnlineBrowsing)
				{
					_triggerAsk(eAskStuffType.eAskStuffType_DuplicateCreation);
				}
			}
		}
	}
	
	/**
	 * The autoplay name is cleared before use, so it is tried only once. Online, only a level
	 * whose name contains "@" plus the current user name matches. The download, when needed, runs
	 * on the calling thread before the fade.
	 */
	protected void _checkAutoLoadLevel()
	{
		final String nextLevel = GameVars.NextCommunityAutoplayLevelName();
		GameVars.NextCommunityAutoplayLevelName(null);
		if(nextLevel != null)
		{
			LevelItem item = null;
			if(m_bOnlineBrowsing)
			{
				item = _linearSearchLevelItem(nextLevel, true);
			}
			else
			{
				item = _linearSearchLevelItem(nextLevel, false);
			}
			
			if(item != null)
			{
				// online, a level not downloaded or not up to date is downloaded first, as on select
				if(m_bOnlineBrowsing && !(item.upToDate() && m_levelSaveLocally.contains(item)))
				{
					FileManager.Instance().downloadFileFromURL(item.LevelFileName(), "/Community/CommunityLevels", false);
				}
				m_autoNextLevelName = item.LevelFileName();	
				_launchNextAutoSelectedLevel();
			}
		}
		m_bCheckAutoplayNextlevel = false;
	}
	
	/**
	 * Allows ASCII letters, digits, space, underscore and hyphen. Outside a character class none
	 * of these have special meaning in a regular expression, so a typed search compiles as plain
	 * text.
	 */
	protected boolean _acceptableLetter(final char letter)
	{
		if((letter >= 'a' && letter <= 'z') || (letter >= 'A' && letter <= 'Z') || (letter >= '0' && letter <= '9') || letter == ' ' || letter=='_' || letter == '-')
		{
			return true;
		}
		return false;
	}
	
	/**
	 * The shown count goes up at once, and the vote for the last played level, not for the row
	 * under the cursor, is sent on its own thread so the frame does not wait. In local mode only
	 * the finished-level action is cleared.
	 */
	protected void _thumbs(final boolean _bUp)
	{
		if(m_bOnlineBrowsing)
		{
			final LevelItem item = _getSelectedLevelItem();
			if(item != null)
			{
				if(_bUp)
				{
					item.thumbUp(item.thumbUp() + 1);	
				}
				else
				{
					item.thumbDown(item.thumbDown() + 1);	
				}
			}
			
			
			final String levelName = GameVars.LastCommunityPlayedLevelArchiveName();
			final Runnable r = new Runnable()
			{
				public void run()
				{
					FileManager.Instance().thumbsPHPLevel(levelName, _bUp);
				}
			};
			final Thread voteThread = new Thread(r);
			voteThread.start(); 
			
			AchievementManager.Instance().unlockAchievement("ACH_CITIZEN");
			
			_updateEntriesInfoAndVisibility();
		}
		if(m_action == eLoadAction.CommunityLevelDone)
		{
			m_action = eLoadAction.None;
		}
	}
	
	/**
	 * With a null or empty search, the list is restored from the backup and the backup is kept.
	 * With a search, any earlier filter is undone from the backup first, the full list is backed
	 * up again, and only items whose upper-cased file name contains a match of the upper-cased
	 * search are kept.
	 */
	protected void _filter(final String _filterSearch)
	{
		// reinstate old backupped data
		if(_filterSearch == null || _filterSearch.length() == 0)
		{
			m_txtFiltering.visible = false;
			m_tweenManager.RemoveTweenable(m_txtFiltering);
			if(m_levelNamesBackupSearch != null)
			{
				m_levelNames = new ArrayList<LevelItem>(m_levelNamesBackupSearch);
			}
		}
		// restoring backup before search
		else
		{
			// Undoing first means each search starts from the full list: searching "ab" and then
			// "abc" filters the full list, not the "ab" result.
			if(m_levelNamesBackupSearch != null && m_levelNamesBackupSearch.size() > 0)
			{
				m_levelNames = new ArrayList<LevelItem>(m_levelNamesBackupSearch);
				m_levelNamesBackupSearch.clear();
			}
		
			if(m_levelNames != null && m_levelNames.size() > 0)
			{
				m_levelNamesBackupSearch = new ArrayList<LevelItem>(m_levelNames);
				m_levelNames.clear();		
			
				// filtering
				final Pattern p = Pattern.compile(_filterSearch.toUpperCase(), Pattern.MULTILINE);
				// Each item's upper-cased file name is tested with find, so a match anywhere in
				// the name keeps the item.
				Matcher m = null;
				for(final LevelItem item : m_levelNamesBackupSearch)
				{
					m = p.matcher(item.LevelFileName().toUpperCase());
					if(m != null)
					{
						if(m.find())
						{
							m_levelNames.add(item);
						}
					}
				}	
			}
			m_txtFiltering.visible = true;
			m_txtFiltering.alpha(1.0f);
			m_tweenManager.ToAlpha(m_txtFiltering, 0.2f, 1.0f, EaseType.EASE_INOUTSIN, 0, LoopType.PingPong);
		}
	}

	
	/**
	 * The All tab reloads everything from disk and the server, while other tabs only re-filter in
	 * memory. The page reset runs right after the worker starts, not after it finishes.
	 */
	protected void _filterTab(final boolean _reinitPage)
	{
		if(m_tabSelected >= 0 && m_tabSelected < OnlineLevelBrowsingState.TabsActions.length)
		{		
			final eTabAction action = OnlineLevelBrowsingState.TabsActions[m_tabSelected];
			
			switch(action)
			{
				case TabAction_ShowAll:
					_loadOnlineThreaded(!_reinitPage);
					break;
				default:					
					_loadOnlineTabThreaded(!_reinitPage);
					break;
			}
			
			if(_reinitPage)
			{
				_resetPage();
				_selectEntry(0);
			}
		}
	}
	
	/**
	 * Moving up from slot 0 with several pages selects slot 4, goes to the previous page (page 1
	 * wraps to the last), and is clamped to the last filled row there. Moving down past the last
	 * filled row goes to slot 0 of the next page.
	 */
	protected void _selectNextEntry(final boolean _bPrevious)
	{
		if(!m_bSomethingInBase)
		{
			return;
		}
		
		// alter selection
		int nextEntry = m_menuEntrySelected + ((_bPrevious) ? -1 : 1);
		if(nextEntry < 0)
		{
			if(m_numPage > 1)
			{
				_selectEntry(OnlineLevelBrowsingState.NumEntriesMaxPerPage-1);
				_skipPage(-1);
			}
			else
			{
				// With a single page, moving up from the top wraps to the bottom filled row.
				_selectEntry(OnlineLevelBrowsingState.NumEntriesMaxPerPage-1);
				_recomputeSelectEntryOnNewPage();
			}
		}
		else if(nextEntry >= OnlineLevelBrowsingState.NumEntriesMaxPerPage)
		{
			_selectEntry(0);
			_skipPage(1);
		}
		else
		{
			if(m_menuEntries[nextEntry].visible())
			{
				_selectEntry(nextEntry);
			}
			else
			{
				_selectEntry(0);
				_skipPage(1);
			}
		}
	}
	
	/**
	 * Only acts when the view is not already on page 1.
	 */
	protected void _resetPage()
	{
		if(m_idPage != 1)
		{
			m_idPage = 1;
			_updateEntriesInfoAndVisibility();
			_recomputeSelectEntryOnNewPage();
			_updatePageInfo();
		}
	}
	
	/**
	 * Wraps at both ends: page 1 - 1 goes to the last page, and the last page + 1 goes to page 1.
	 * The page text is refreshed even when the page does not change.
	 */
	protected void _skipPage(final int stepPage)
	{
		if(!m_bSomethingInBase)
		{
			return;
		}
		
		int nextPageId = m_idPage + stepPage;
		if(nextPageId <= 0)
		{
			nextPageId = m_numPage;
		}
		else if(nextPageId > m_numPage)
		{
			nextPageId = 1;
		}
		
		if(nextPageId != m_idPage)
		{
			m_idPage = nextPageId;
			_updateEntriesInfoAndVisibility();
			_recomputeSelectEntryOnNewPage();
		}
		_updatePageInfo();
	}
	
	@Override
	protected void _onThanks()
	{
		// NOOP
	}
	
	@Override
	protected void _onBuySelected() 
	{
		// The buy button does the same as share.
		_onSharePressed();
	}
	
	@Override
	protected void _onSharePressed()
	{
		// Online, share opens the report dialog. Locally it uploads, first asking for a user name
		// while the default one is set, and does nothing when the build cannot save to disk.
		if(!m_bLoadingStuff && !m_bLaunchingLevel)
		{
			if(m_bOnlineBrowsing)
			{
				_triggerAsk(eAskStuffType.eAskStuffType_Report);
			}
			else
			{
				if(MACRO.ALLOW_SAVE_LEVEL_ON_DISK)
				{
					if(LoginManager.Instance().isDefaultUserName())
					{
						_triggerAsk(eAskStuffType.eAskStuffType_UserNameBeforeUpload);
					}
					else
					{
						_launchPackageThread();
					}
				}
			}
		}
	}
	
	/**
	 * The worker packages and uploads the selected workspace level. It checks that the level was
	 * played unchanged, copies the level file (compressed or not), btm.png and Dialogs.xml into a
	 * package folder, zips it, and uploads up to five times, checking each upload by downloading
	 * it back and opening it. The result is reported through the upload callbacks.
	 */
	protected void _launchPackageThread()
	{
		if(m_bSomethingInBase && !m_bLoadingStuff)
		{
			m_bLoadingStuff = true;
			
			final Runnable r = new Runnable()
			{
				public void run()
				{
					FileManager.Instance().createFolder("/Community/MyWorkspace/@Packaging/");
					FileManager.Instance().createFolder("/Community/MyWorkspace/@Packaging/_CRC");
					
					// The index is read on the worker when it starts; the dialogs and loading flag
					// keep the selection from changing meanwhile.
					final int indexLevel = _getFirstIndexLevelOnPage() + m_menuEntrySelected;
					String longName = "";
					boolean bUploadDone = false;
					boolean bCustomChestFromContent = false;
					int parFromContent = 0;
					
					if(indexLevel < m_levelNames.size())
					{
						/**
						 * Fetching the full name of local level
						 */
						longName = m_levelNames.get(indexLevel).LevelFileName();
						
						// remembering the edited level folder
						GameVars.LastCommunityEditLevelFolderName(longName);
						
						// Anything from the last '@' on is removed before building paths and
						// names.
						if(longName.contains("@"))
						{
							longName = longName.substring(0, longName.lastIndexOf('@'));
						}
						final String friendlyName = _getLevelFriendlyName(longName);
						
						/** 
						 * Checking the level was played before upload:
						 * the level being uploaded must match the one being played
						 */
						boolean bNeedPlayValidation = true; 
						// Reads the cache written by _loadWorkspaceThreaded after a play. A
						// missing cache or different current content means the level must be
						// played again before upload.
						final String cacheContent = FileManager.Instance().getTextFileContent("/Community/MyWorkspace/@Packaging/" + longName + ".dat", true);
						if(cacheContent != null)
						{
							String currentContent = null;
							if(MACRO.ENCRYPT_LEVEL_EDITOR_FILES)
							{
								currentContent = FileManager.Instance().getTextFileContent("/Community/MyWorkspace/" + longName + "/" + friendlyName+ ".xml.dat", true);
							}
							else
							{
								currentContent = FileManager.Instance().getTextFileContent("/Community/MyWorkspace/" + longName + "/" + friendlyName+ ".xml", false);
							}
		
							if(cacheContent.equals(currentContent))
							{
								bNeedPlayValidation = false;
							}
						}
						if(bNeedPlayValidation)
						{
							m_onUploadLevelNeedToBePlayed.onCallback(this, null);
							// The callback clears the loading flag and queues the require-play
							// dialog, and the worker ends here without uploading.
							return;
						}

						
						_tweenLogoOn();
						final String folderNameLocal = "/Community/MyWorkspace/" + longName;
						// The package name is the friendly name, "#", the user id, "@" and the
						// current user name.
						final String folderNamePackage = "/Community/MyWorkspace/@Packaging/" + friendlyName + "#" + GameVars.UserID() + "@" + LoginManager.Instance().currentUserName();
						FileManager.Instance().createFolder(folderNamePackage);
						
						// level file
						String contentLevel = null;
						if(MACRO.ENCRYPT_BY_COMPRESSING_PACKAGED_LEVEL)
						{
							if(MACRO.ENCRYPT_LEVEL_EDITOR_FILES)
							{
								contentLevel = FileManager.Instance().getTextFileContent(folderNameLocal + "/" + friendlyName+ ".xml.dat", true);
								final byte[] compressLevel = FileManager.Instance().compressData(contentLevel.getBytes());
								FileManager.Instance().writeTextFileContentByte(folderNamePackage + "/" + friendlyName+ ".xml.dat", false, compressLevel);
							}
							else
							{
								FileManager.Instance().copyFile(friendlyName + ".xml.dat", folderNameLocal, folderNamePackage, true);
							}
						}
						else
						{
							// original uncompressed file
							if(MACRO.ENCRYPT_LEVEL_EDITOR_FILES)
							{
								contentLevel = FileManager.Instance().getTextFileContent(folderNameLocal + "/" + friendlyName+ ".xml", true);
								FileManager.Instance().writeTextFileContent(folderNamePackage + "/" + friendlyName+ ".xml", false, contentLevel);
							}
							else
							{
								FileManager.Instance().copyFile(friendlyName+ ".xml", folderNameLocal, folderNamePackage, false);
							}
						}
						
						m_bWaitingApproval = false;
						// contentLevel is set only in the branches that read the level file; after
						// a plain copyFile it stays null, and the chest and par checks then give
						// false and 0. btm.png must be 256x256 to be considered at all.
						if(FileManager.Instance().isImageSizeValid(folderNameLocal + "/" + "btm.png", 256, 256))
						{
							bCustomChestFromContent = _customChestFromContent(contentLevel);
							if(bCustomChestFromContent)
							{
								// btm.png - copied only if mentioned in level file
								final byte[] btmImageDatas = FileManager.Instance().getTextFileContentByte(folderNameLocal + "/" + "btm.png", false);
								if(btmImageDatas != null)
								{
									FileManager.Instance().writeTextFileContentByte(folderNamePackage + "/" + "btm.png", false, btmImageDatas);
									m_bWaitingApproval = true;
								}
							}
						}					
		
						parFromContent = _customParFromContent(contentLevel);
						
						// dialog file
						final byte[] dialogDatas = FileManager.Instance().getTextFileContentByte(folderNameLocal + "/" + "Dialogs.xml", false);
						if(dialogDatas != null)
						{
							FileManager.Instance().writeTextFileContentByte(folderNamePackage + "/" + "Dialogs.xml", false, dialogDatas);
						}
						
						// zipping folder
						if(FileManager.Instance().zipFolder(folderNamePackage))
						{
							FileManager.Instance().deleteFolder(folderNamePackage);
							
							// The do-while with a pre-decrement runs at most five attempts: 5
							// becomes 4, 3, 2, 1 and then 0, which stops the loop.
							int numTryLeft = 5;
							final String crcPath = "/Community/MyWorkspace/@Packaging/_CRC";
							// The server-side name: the long name, "@", the user name and ".btm";
							// the verification download and the cleanup both use it.
							final String realFileName = longName + "@" + LoginManager.Instance().currentUserName() + ".btm";
							do
							{
								bUploadDone = FileManager.Instance().uploadFileToFTP(folderNamePackage + ".btm", m_bWaitingApproval);
								
								// checking the uploaded archive can be opened
								if(bUploadDone)
								{
									try
									{
										Thread.sleep(48);	// short pause before downloading the archive back
									}
									catch(Exception e)
									{
										if(MACRO.DEBUG) e.printStackTrace();
									}
									FileManager.Instance().downloadFileFromURL(realFileName, crcPath, m_bWaitingApproval);
									if(!FileManager.Instance().checkArchiveOpens(crcPath, realFileName))
									{
										bUploadDone = false;
									}
									FileManager.Instance().deleteFile(crcPath + "/" + realFileName);				
								}	
							}
							while(--numTryLeft > 0 && !bUploadDone);
							if(!bUploadDone)
							{
								// removing potential invalid entry
								FileManager.Instance().deletePHPLevel(realFileName);
							}
						}
					}
					if(bUploadDone)
					{
						/**
						 * Updating the level attribs after upload
						 */						
						String levelNameID = longName + "@" + LoginManager.Instance().currentUserName();
						// The chest flag sent is true only when the level uses the chest block and
						// its image was included; par is the value read from the level text.
						FileManager.Instance().updateAttribsPHPLevel(levelNameID, bCustomChestFromContent && m_bWaitingApproval, parFromContent);

						// levels using a btm png file are reported for approval
						if (m_bWaitingApproval)
						{
							// Uses the index taken at the start, so the report names the level
							// that was packaged.
							LevelItem li = m_levelNames.get(indexLevel);
							if(li != null)
							{
								_reportLevel(li, "BTM CUSTOM This level uses a btm png file and needs approval");
							}
						}
						m_onUploadDone.onCallback(this, null);
					}
					else
					{
						m_onUploadFailed.onCallback(this, null);
					}
				}
			};
			m_threadLoader = new Thread(r);
			m_threadLoader.start(); 
		}
	}
	
	/**
	 *	Dirty way to detect if a chest has been useed in the level or not by looking into its acsii data
	 */
	protected boolean _customChestFromContent(final String _levelContent)
	{
		if(_levelContent != null)
		{
			if(_levelContent.contains("friendly=\"chestBTMBloc\""))
			{
				return true;
			}
		}
		return false;
	}
	
	/**
	 * Finds the first `id="Par" type="int" value="` token and parses up to the next quote; for
	 * example `value="12"` gives 12. A missing token, empty text or a non-number gives 0.
	 */
	protected int _customParFromContent(final String _levelContent)
	{
		if(_levelContent != null)
		{
			final String dirtyToken = "id=\"Par\" type=\"int\" value=\"";
			if(_levelContent.contains(dirtyToken))
			{
				final int index = _levelContent.indexOf(dirtyToken);
				final int indexStart = index + dirtyToken.length();
				final int indexEnd = _levelContent.indexOf("\"", indexStart);
				if(indexStart < indexEnd)
				{
					String value = _levelContent.substring(indexStart, indexEnd);
					int parValue = 0;
					try
					{
						parValue = Integer.parseInt(value);
					}
					catch(Exception e)
					{
						parValue = 0;
					}
					return parValue;
				}
			}
		}
		return 0;
	}
	
	
	@Override
	protected void _onLoginPressed()
	{
		// Online, login opens the search dialog; locally it asks for a new level name.
		if(!m_bLoadingStuff && !m_bLaunchingLevel)
		{
			if(m_bOnlineBrowsing)
			{
				_triggerAsk(eAskStuffType.eAskStuffType_Search);
			}
			else
			{
				_triggerAsk(eAskStuffType.eAskStuffType_LevelName);
			}
		}
	}
	
	/**
	 * The dialog kinds update can handle; None is set when a dialog closes.
	 */
	enum eAskStuffType
	{
		eAskStuffType_None,
		eAskStuffType_LevelName,
		eAskStuffType_Search,
		eAskStuffType_RequirePlay,
		eAskStuffType_Report,
		eAskStuffType_LevelSubmitted,
		eAskStuffType_LevelSubmittedFailed,
		eAskStuffType_Rate,
		eAskStuffType_UserNameBeforeUpload,
		eAskStuffType_LevelFromTheFuture,
		eAskStuffType_DeleteCreation,
		eAskStuffType_DuplicateCreation
	}
	
	/**
	 * Only one request can be pending: a second call before update opens the first one is dropped.
	 */
	protected void _triggerAsk(final eAskStuffType _type)
	{
		if(!m_bAskThingTriggered)
		{
			m_bAskThingTriggered = true;
			m_askedType = _type;
		}
	}

	@Override
	protected void _onReturnPressed()
	{
		// Return goes straight back to the community menu without waiting for a worker.
		FlxG.state(new MenuCommunityState());
	}
	
	@Override
	protected void _onSelectPressed()
	{
		// Online, a level already on disk and up to date starts at once; otherwise it is
		// downloaded first and launched by update through the frame flag.
		if(m_bSomethingInBase && !m_bLoadingStuff)
		{
			if(m_bOnlineBrowsing)
			{
				final LevelItem selection = _getSelectedLevelItem();				
				if(selection.upToDate() && m_levelSaveLocally.contains(selection))
				{
					_launchSelectedLevel();
				}
				else
				{
					_downloadAndPlayLevelThreaded(selection.LevelFileName());
				}
			}
			else
			{
				_launchSelectedLevel();
			}
		}
	}
	
	/**
	 * Returns null when the selected slot is past the end of the list.
	 */
	protected String _getSelectedLevelName()
	{
		final int indexLevel = _getFirstIndexLevelOnPage();
		final int realIndex = indexLevel + m_menuEntrySelected;
		if(m_levelNames.size() > realIndex)
		{
			return m_levelNames.get(realIndex).LevelFileName();
		}
		return null;
	}
	
	protected LevelItem _getSelectedLevelItem()
	{
		final int indexLevel = _getFirstIndexLevelOnPage();
		final int realIndex = indexLevel + m_menuEntrySelected;
		if(m_levelNames.size() > realIndex)
		{
			try
			{
				return m_levelNames.get(realIndex);	
			}
			catch(Exception _e)
			{
				return null;
			}
		}
		return null;
	}
	
	/**
	 * Limitation: return only the first occurence of partial string. to be used if you are sure there is never more than one.
	 */
	protected LevelItem _linearSearchLevelItem(final String _levelName)
	{
		LevelItem res = null;
		
		if(m_levelNames != null && m_levelNames.size() > 0)
		{
			for(int i = 0; i < m_levelNames.size(); ++i)
			{
				res = m_levelNames.get(i);
				// Case-sensitive prefix match; the first item that matches wins.
				if(res.LevelFileName().startsWith(_levelName))
				{
					return res;
				}
			}
		}
		else
		{
			return null;
		}
		return null;
	}
	
	/**
	 * 	Return only the first occurence of partial string. to be used if you are sure there is never more than one.
	 * 	Add on parameters to allow conditional searching of level
	 */
	protected LevelItem _linearSearchLevelItem(final String _levelName, final boolean _bFromCurrentCreator)
	{
		// Both names are upper-cased, so the match ignores case. The creator check requires "@"
		// plus the current user name somewhere in the file name.
		final String creatorName = "@" + LoginManager.Instance().currentUserName().toUpperCase();
		final String searchLevel = _levelName.toUpperCase();
		
		LevelItem res = null;
		
		if(m_levelNames != null && m_levelNames.size() > 0)
		{
			for(int i = 0; i < m_levelNames.size(); ++i)
			{
				res = m_levelNames.get(i);
				
				final String upperCaseLevelFilename = res.LevelFileName().toUpperCase();
				
				if(upperCaseLevelFilename.startsWith(searchLevel))
				{
					if(!_bFromCurrentCreator)
					{
						return res;
					}
					else
					{
						if(upperCaseLevelFilename.contains(creatorName))
						{
							return res;
						}
					}
				}
			}
		}
		else
		{
			return null;
		}
		return null;
	}
	
	/**
	 * m_bLaunchingLevel is never cleared on this screen, so input stays blocked from here until
	 * the fade listener replaces the state.
	 */
	protected void _launchSelectedLevel()
	{
		if(!m_bLoadingStuff && !m_bLaunchingLevel)
		{
			m_bLaunchingLevel = true;
			FlxG.fade.start(Color.Black(), m_timeFade, m_fadeLevelSelectComplete, true, true);
		}
	}
	
	protected void _launchNextAutoSelectedLevel()
	{
		if(!m_bLoadingStuff && !m_bLaunchingLevel)
		{
			m_bLaunchingLevel = true;
			FlxG.fade.start(Color.Black(), m_timeFade, m_fadeLevelAutoSelectComplete, true, true);
		}
	}
	
	/**
	 * The selection is read again when the fade ends, and nothing happens if the slot no longer
	 * points at an item.
	 */
	protected void _fadeLevelSelectComplete(final Object sender, final Object e)
	{
		final int indexLevel = _getFirstIndexLevelOnPage();
		final int realIndex = indexLevel + m_menuEntrySelected;
		if(m_levelNames.size() > realIndex)
		{
			_launchLevelState(m_levelNames.get(realIndex).LevelFileName());
		}
	}
	
	protected void _fadeLevelAutoSelectComplete(final Object sender, final Object e)
	{
		if(m_autoNextLevelName != null)
		{
			_launchLevelState(m_autoNextLevelName);
			m_autoNextLevelName = null;
		}
	}
	
	protected void _launchLevelState(String levelName)
	{
		if(!m_bOnlineBrowsing)
		{
			GameVars.LastCommunityEditLevelFolderName(levelName);
			GameVars.LastCommunityEditLevelXmlName(levelName.substring(0, levelName.lastIndexOf('#')));
			if(m_actionDeferred == eLoadAction.Upload)
			{
				FlxG.state(new PlayState(true, true, GameVars.LastCommunityEditLevelXmlName(), "Community"));
			}
			else
			{
				FlxG.state(new PlayState(false, true, GameVars.LastCommunityEditLevelXmlName(), "Community"));
			}
		}
		else
		{
			GameVars.LastCommunityPlayedLevelArchiveName(levelName.substring(0, levelName.lastIndexOf('.')));
			GameVars.LastCommunityPlayedLevelXmlName(levelName.substring(0, levelName.lastIndexOf('#')));
			FlxG.state(new PlayState(true, false, GameVars.LastCommunityPlayedLevelXmlName(), "Community"));
		}
	}
	
	/**
	 * Sends the user id, the current user name and the level file name with the message; a null
	 * level sends nothing.
	 */
	public void _reportLevel(LevelItem _level, String messageStr)
	{
		if(_level != null)
		{
			FileManager.Instance().reportLevelByMail(GameVars.UserID(), LoginManager.Instance().currentUserName(), _level.LevelFileName(), messageStr);
		}
	}

	
	/**
	 * The order must match TabsTxtId, since both are indexed by m_tabSelected.
	 */
	enum eTabAction
	{
		TabAction_ShowAll,
		TabAction_ShowFeatured,
		TabAction_ShowTopRated,
		TabAction_ShowDL,
		TabAction_ShowMine,
	}
	
	/**
	 * Start actions are given through NextStartAction and read in the constructor; the loaders and
	 * _onListingDone branch on them.
	 */
	public enum eLoadAction
	{
		None,
		Upload,
		SaveFinishedLevelContentDat,
		CommunityLevelDone,
		AutoLaunchLevel,
		ErrorTryToLoadLevelFromFuture
	}
}
