package SSS.Managers.BTM.Dialog;

import java.util.ArrayList;

/**
 * A dialog: its steps in order. An auto dialog steps on by time, the others wait for the player
 * to validate each step.
 */
public class Dialog
{
	String						m_id;
	boolean						m_bNeedValidation;
	ArrayList<DialogStep>		m_dialogSteps = new ArrayList<DialogStep>();
	
	public Dialog(String _id, boolean _bNeedValidation)
	{
		m_id = _id;
		m_bNeedValidation = _bNeedValidation;
	}
	
	public String Id()
	{
		return m_id;
	}
	
	public boolean NeedValidation()
	{
		return m_bNeedValidation;
	}
	
	public ArrayList<DialogStep> DialogSteps()
	{
		return m_dialogSteps;
	}
}
