package SSS.Managers.BTM;

import Microsoft.Xna.Framework.Color;
import Microsoft.Xna.Framework.Input.Buttons;
import Microsoft.Xna.Framework.Input.Keys;

import SSS.Level;
import SSS.SssGroup;
import SSS.Managers.BTM.Dialog.Dialog;
import SSS.Managers.BTM.Dialog.DialogStep;
import SSS.Util.InputManager;
import SSS.Util.MultipleLinesText;

import org.flixel.FlxG;
import org.flixel.FlxObject;
import org.flixel.FlxSprite;
import org.flixel.FlxText;

/**
 * Plays one dialog at a time on the level's HUD layer: the current step's text, centred over a
 * dark bar. An auto dialog steps on when the step's duration is over; a dialog needing validation
 * steps on with Space or pad A. The dialog ends after its last step.
 */
public class DialogManager
{
	static final float			BAR_Y = 200.0f;
	static final float			BAR_HEIGHT = 160.0f;
	static final float			TEXT_SCALE = 3.0f;
	static final float			TEXT_LINE_SPACING = 4.0f;
	
	SssGroup					m_layer;
	FlxSprite					m_bar;
	MultipleLinesText			m_text;
	
	/** The dialog playing, or the last one played. */
	Dialog						m_dialog = null;
	int							m_dialogStep = 0;
	int							m_numDialogStep = 0;
	float						m_stepTime = 0.0f;
	boolean						m_bPlaying = false;
	
	public DialogManager(Level _level)
	{
		m_layer = new SssGroup();
		m_layer.visible = false;
		
		m_bar = new FlxSprite(0, BAR_Y);
		m_bar.createGraphic(FlxG.width, (int)BAR_HEIGHT, new Color(20, 24, 48, 255));
		m_bar.alpha(0.85f);
		m_layer.add(m_bar);
		
		m_text = new MultipleLinesText();
		m_text.initAttributes("", Color.White(), FlxG.width * 0.5f, BAR_Y, TEXT_SCALE, 1.0f, TEXT_LINE_SPACING);
		m_text.Justification(FlxText.FlxJustification.Center);
		m_layer.add(m_text);
		
		_level.LayerHud().add(m_layer);
	}
	
	/**
	 * Plays the dialog from its first step, in place of any dialog playing. The three other
	 * arguments are unused here.
	 */
	public void startDialog(String _dialogId, Object _unused1, Object _unused2, Object _unused3)
	{
		m_dialog = DialogDataBase.Instance().getDialog(_dialogId);
		m_numDialogStep = m_dialog.DialogSteps().size();
		m_bPlaying = true;
		m_layer.visible = true;
		_goToStep(0);
	}
	
	/**
	 * Ends the dialog playing at once, without its end callback.
	 */
	public void stopDialog()
	{
		m_bPlaying = false;
		m_layer.visible = false;
		m_dialogStep = m_numDialogStep;
	}
	
	public void update()
	{
		if(!m_bPlaying)
			return;
		
		if(m_dialog.NeedValidation())
		{
			if(InputManager.IsNewKeyPress(Keys.Space) || InputManager.IsNewButtonPress(Buttons.A, true))
				_goToStep(m_dialogStep + 1);
		}
		else
		{
			m_stepTime += FlxG.elapsed;
			if(m_stepTime >= _currentStep().Duration())
				_goToStep(m_dialogStep + 1);
		}
	}
	
	/**
	 * Shows the current step's text again, read anew from TextDataBase (after a language or text
	 * reload).
	 */
	public void forceRefresh()
	{
		if(m_bPlaying)
			_showStepText();
	}
	
	/**
	 * True when no dialog plays.
	 */
	public boolean isManagerInactive()
	{
		return !m_bPlaying;
	}
	
	/**
	 * Index of the current step; equals getNumDialogStep() once the dialog has ended.
	 */
	public int getDialogStep()
	{
		return m_dialogStep;
	}
	
	/**
	 * Step count of the dialog playing or last played (0 before any).
	 */
	public int getNumDialogStep()
	{
		return m_numDialogStep;
	}
	
	protected DialogStep _currentStep()
	{
		return m_dialog.DialogSteps().get(m_dialogStep);
	}
	
	/**
	 * Shows that step, or ends the dialog when it is past the last one.
	 */
	protected void _goToStep(int _step)
	{
		m_dialogStep = _step;
		m_stepTime = 0.0f;
		if(m_dialogStep < m_numDialogStep)
		{
			_showStepText();
		}
		else
		{
			stopDialog();
		}
	}
	
	protected void _showStepText()
	{
		final String text = TextDataBase.Instance().getText(_currentStep().TextId());
		
		// The lines are laid out from the text's y: measured once, then centred in the bar.
		m_text.changeText(text);
		final FlxObject lastLine = m_text.members.get(m_text.members.size() - 1);
		final float textHeight = lastLine.y + lastLine.height - m_text.y;
		m_text.y = BAR_Y + (BAR_HEIGHT - textHeight) * 0.5f;
		m_text.changeText(text);
	}
}
