/*
 * Runs a developer viewer that replays every dialog in the dialog database, one at a time, over a
 * HUD layer taken from a throwaway Level. _build reads language and skip settings from the
 * TestLanguage XML, collects the dialog IDs, and lays out two info lines plus an F1 help overlay.
 * Each update can jump straight to the game, reloads and starts the current dialog on the first
 * frame, then advances the manager unless help is open. It also handles keys and redraws the
 * current text ID. Key actions move m_currentDialog with wrap-around and set m_bNeedRefreshInfo,
 * which makes _updateInputs restart the selected dialog in that same frame.
 */
package SSS.States.BTM;

import Microsoft.Xna.Framework.Color;
import Microsoft.Xna.Framework.Input.Keys;

import SSS.Level;
import SSS.Managers.BTM.Dialog.Dialog;
import SSS.Managers.BTM.Dialog.DialogStep;
import SSS.Managers.BTM.DialogDataBase;
import SSS.Managers.BTM.DialogManager;
import SSS.Managers.BTM.TextDataBase;
import SSS.Managers.MusicManager;
import SSS.Util.InputManager;
import SSS.Util.MultipleLinesText;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.flixel.FlxG;
import org.flixel.FlxSprite;
import org.flixel.FlxState;
import org.flixel.FlxText;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

import precompiler.MACRO;

public class DialogViewerState extends FlxState
{
	/**
	 * Jump sizes for Up/Down and Left/Right.
	 */
	protected static int STEP_SKIP=10;
	protected static int STEP_NEXT=1;
	
	DialogManager 				m_dialogManager;
	HashMap<String,Dialog>		m_allDialogs;
	ArrayList<String>			m_allDialogsID;
	/**
	 * Index into m_allDialogsID; kept in range by _stepDialog.
	 */
	int							m_currentDialog=0;
	int							m_currentStepText=-1;
	/**
	 * Lets the first update reload texts and start dialog 0 once everything is built.
	 */
	boolean						m_bFirstUpdate = true;
	
	MultipleLinesText			m_info;
	MultipleLinesText			m_infoTextID;
	
	/**
	 * Set by _stepDialog and consumed in _updateInputs, which restarts the newly selected dialog.
	 */
	boolean						m_bNeedRefreshInfo = false;
	/**
	 * When set from the XML, the very next update leaves for the game before any dialog plays.
	 */
	boolean						m_bDirectSkipToGame = false;
	
	String						m_langageID = "";
	
	FlxSprite					m_background;
	FlxText						m_F1Txt;
	FlxText						m_helpTxt;
	
	@Override
	public void create()
	{
		FlxG.backColor = Color.Black();
		_build();
	}

	protected void _build()
	{
		MusicManager.Instance().playTracks(null, null, 1.0f, true);
		
		// determine language
		_determineLangageID();
		
		// Level(true) only hosts the manager; its HUD layer is added below so dialogs are drawn.
		Level fakeLevel = new Level(true);
		// create manager & collect all dialogs
		m_dialogManager = new DialogManager(fakeLevel);
		
		m_allDialogs = DialogDataBase.Instance().DialogDataBaseValues();
		m_allDialogsID = new ArrayList<String>();
		// The ID list freezes the map's iteration order once, so navigation follows HashMap order,
		// not alphabetical order.
		for(Map.Entry<String, Dialog> dialog : m_allDialogs.entrySet())
		{
			m_allDialogsID.add(dialog.getKey());
		}
		
		add(fakeLevel.LayerHud());
		
		// setup text info
		m_info = new MultipleLinesText();
		m_info.initAttributes(
			"",
			Color.White(),
			FlxG.width*0.5f,
			FlxG.height - 150,
			2.5f,
			1.0f,
			1.0f
		);
		m_info.Justification(FlxText.FlxJustification.Center);
		add(m_info);
		m_infoTextID = new MultipleLinesText();
		m_infoTextID.initAttributes(
				"",
				Color.White(),
				FlxG.width*0.5f,
				FlxG.height - 50,
				2.5f,
				1.0f,
				1.0f
		);
		m_infoTextID.Justification(FlxText.FlxJustification.Center);
		add(m_infoTextID);
		
		m_background = new FlxSprite();
		m_background.createGraphic(FlxG.width, FlxG.height, Color.Gray());
		m_background.alpha(0.8f);
		// The background's visibility doubles as the help-open flag read by _isHelpVisible.
		m_background.visible = false;
		add(m_background);
		
		m_F1Txt = new FlxText(20, 20, 200, "F1: Help");
		m_F1Txt.alignment=FlxText.FlxJustification.Left;
		m_F1Txt.scale(1.5f);
		m_F1Txt.visible=true;
		add(m_F1Txt);
		String helpContent = "HELP\n";
		helpContent +="F1: Toggle this help\n";
		helpContent +="Enter: Restart the current dialog\n";
		helpContent +="Space: Next step into not automatic dialog\n";
		helpContent +="Left/Right Arrows: Previous/Next dialog\n";
		helpContent +="Up/Down Arrows: Skip +10/-10 dialogs\n";
		helpContent +="Control+R: Reload (text content, language switch), ALSO works in game menus\n";
		helpContent +="Change language: edit the 'TestLanguage.xml' file and Reload\n";
		helpContent +="Change texts: edit the 'Texts.xml' file and Reload\n";
		helpContent +="Control+Enter: Launch the game with the current language (and use Reload shortcut in menus)\n";
		helpContent +="ESC: Exit the editor";
		
		m_helpTxt = new FlxText(20, 20, FlxG.width-40, helpContent);
		m_helpTxt.scale(1.5f);
		m_helpTxt.alignment=FlxText.FlxJustification.Left;
		m_helpTxt.visible=false;
		add(m_helpTxt);
		
		_updateInfo();
	}
	
	protected void _determineLangageID()
	{
		Document doc = FlxG.Content().LoadXDocumentOutOfContent("DialogViewerData/TestLanguage");
		if(doc != null)
		{
			NodeList languages = doc.getElementsByTagName("language");
			// With no language element, m_langageID keeps its previous value; TextDataBase is
			// switched only when the ID differs.
			if(languages != null && languages.getLength() > 0)
			{
				Element langElem = (Element)languages.item(0);
				m_langageID = langElem.getAttribute("value");
				
				if(m_langageID.equals(TextDataBase.Instance().LangageId()) == false)
					TextDataBase.Instance().LangageId(m_langageID, false);
			}
			
			NodeList directlySkipToGame = doc.getElementsByTagName("directlySkipToGame");
			if(directlySkipToGame != null && directlySkipToGame.getLength() > 0)
			{
				Element directlySkipToGameElem = (Element)directlySkipToGame.item(0);
				String directlySkipToGameStr = directlySkipToGameElem.getAttribute("value");
				// Any value other than "0" turns the direct skip on.
				if(directlySkipToGameStr != null && directlySkipToGameStr.equals("0") == false)
					m_bDirectSkipToGame = true;
				else
					m_bDirectSkipToGame = false;
			}
		}
	}
	
	protected void _updateInfo()
	{
		String currentID = m_allDialogsID.get(m_currentDialog);
		if(m_allDialogs.containsKey(currentID))
		{
			Dialog dialog = DialogDataBase.Instance().getDialog(currentID);
			boolean needValidation = dialog.NeedValidation();
			int steps = dialog.DialogSteps().size();
			// An inactive manager means the dialog has finished, so the text offers a restart.
			if(m_dialogManager.isManagerInactive())
			{
				m_info.changeText(
					"Just played dialog \""+dialog.Id()+"\" ("+(m_currentDialog+1)+"/"+m_allDialogsID.size()+")"+"[r]"
					+(needValidation ? "dialog requiring validation":"dialog auto")+" with "+steps+" steps"+"[r]"
					+"(Press Enter to restart)"
				);
			}
			else
			{
				m_info.changeText(
						"Playing dialog \""+dialog.Id()+"\" ("+(m_currentDialog+1)+"/"+m_allDialogsID.size()+")"+"[r]"
						+(needValidation ? "dialog requiring validation":"dialog auto")+" with "+steps+" steps"
				);
			}
			
			_updateInfoTextID();
		}
	}
	
	protected void _updateInfoTextID()
	{
		String currentID = m_allDialogsID.get(m_currentDialog);
		if(m_allDialogs.containsKey(currentID))
		{
			Dialog dialog = DialogDataBase.Instance().getDialog(currentID);
			if(dialog != null)
			{
				m_currentStepText = m_dialogManager.getDialogStep();
				int numDialogStep = m_dialogManager.getNumDialogStep();
				// The step index can reach the step count once a dialog ends; the last shown text
				// ID then stays on screen.
				if(m_currentStepText < numDialogStep)
				{
					DialogStep step = dialog.DialogSteps().get(m_currentStepText);
					String textID = step.TextId();
					m_infoTextID.changeText("current text: "+textID+" ("+(m_currentStepText+1)+"/"+numDialogStep+")");
				}
			}
		}
	}
	
	@Override
	public void destroy()
	{
		super.destroy();
	}
	
	@Override
	public void update()
	{
		super.update();
		
		if(m_bDirectSkipToGame)
		{
			_switchToGame();
			return;
		}
		
		if(m_bFirstUpdate)
		{
			m_bFirstUpdate = false;
			
			_reload();
			_forcePlayCurrentDialog();
		}
		
		// Dialog playback pauses while help is open, but keys are still read.
		if(_isHelpVisible() == false)
			m_dialogManager.update();
		_updateInputs();
		
		_updateInfoTextID();
	}
	
	/**
	 * Manager state from the previous frame, so _updateInfo runs only when a dialog starts or
	 * ends.
	 */
	boolean m_bLastManagerInactiveFlag = true;
	protected void _updateInputs()
	{
		if(InputManager.IsNewKeyPress(Keys.F1))
			_toggleHelpVisibility();

		
		// The else-if chain performs at most one of these actions per frame, checking Ctrl+R
		// first.
		if(InputManager.IsNewKeyPress(Keys.R) && (InputManager.IsKeyDown(Keys.LeftControl) || InputManager.IsKeyDown(Keys.RightControl)))
			_reload();
		else if(InputManager.IsNewKeyPress(Keys.Up))
			_stepDialog(STEP_SKIP);
		else if(InputManager.IsNewKeyPress(Keys.Down))
			_stepDialog(-STEP_SKIP);
		else if(InputManager.IsNewKeyPress(Keys.Left))
			_stepDialog(-STEP_NEXT);
		else if(InputManager.IsNewKeyPress(Keys.Right))
			_stepDialog(STEP_NEXT);
		else if(InputManager.IsNewKeyPress(Keys.Enter))
			_forcePlayCurrentDialog();
		else if(InputManager.IsNewKeyPress(Keys.Escape))
			FlxG.Game.Exit();
		
		if(m_bLastManagerInactiveFlag != m_dialogManager.isManagerInactive())
			_updateInfo();
		
		m_bLastManagerInactiveFlag = m_dialogManager.isManagerInactive();
		
		if(m_bNeedRefreshInfo)
		{
			_forcePlayCurrentDialog();
			_updateInfo();
			
			m_bNeedRefreshInfo = false;
		}
		
		// Ctrl+Enter also matches the Enter branch above, so the dialog restarts before the game
		// launches.
		if(InputManager.IsNewKeyPress(Keys.Enter) && (InputManager.IsKeyDown(Keys.LeftControl) || InputManager.IsKeyDown(Keys.RightControl)))
		{
			_switchToGame();
		}
	}
	
	protected void _switchToGame()
	{
		// disable the dialog viewer
		MACRO.DIALOG_VIEWER = false;
		
		// enable the localisation tester
		MACRO.LOCALISATION_TESTER = true; 
				
		FlxG.state(new LauncherState(true));
	}
	
	protected void _toggleHelpVisibility()
	{
		// The F1 hint hides while the help text shows, and the reverse.
		boolean bNextVisible = !m_background.visible;
		
		m_background.visible = bNextVisible;
		m_helpTxt.visible = bNextVisible;
		m_F1Txt.visible = !bNextVisible;
	}
	
	protected boolean _isHelpVisible()
	{
		return m_background.visible;
	}
	
	protected void _reload()
	{
		// Order matters: the language is set first so the text reload picks it up, then the
		// manager refreshes with the new texts.
		_determineLangageID();
		TextDataBase.Instance().reload();
		m_dialogManager.forceRefresh();
	}
	
	protected void _stepDialog(int step)
	{
		m_bNeedRefreshInfo = true;
		m_currentDialog+=step;
		
		// wrap around the dialog list
		if(m_currentDialog<0)
		{
			// Java's % keeps the sign, hence the extra add: with 25 dialogs, index 3 minus 10
			// gives -7, -7 % 25 = -7, +25 = 18, 18 % 25 = 18.
			m_currentDialog=((m_currentDialog%m_allDialogsID.size())+m_allDialogsID.size())%m_allDialogsID.size();
		}
		else if(m_currentDialog>=m_allDialogsID.size())
		{
			// With 25 dialogs, index 20 plus 10 gives 30 % 25 = 5.
			m_currentDialog=m_currentDialog%m_allDialogsID.size();
		}
	}
	
	protected void _forcePlayCurrentDialog()
	{
		// Stops any running dialog so the selected one starts fresh.
		m_dialogManager.stopDialog();
		m_dialogManager.startDialog(m_allDialogsID.get(m_currentDialog),null,null,null);
	}
}
