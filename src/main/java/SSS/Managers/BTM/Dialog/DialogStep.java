package SSS.Managers.BTM.Dialog;

/**
 * One step of a dialog: the id of its text in TextDataBase and, for an auto dialog, how long it
 * stays on screen.
 */
public class DialogStep
{
	String			m_textId;
	float			m_duration;
	
	/**
	 * @param _duration seconds the step shows in an auto dialog (unused when the dialog needs validation)
	 */
	public DialogStep(String _textId, float _duration)
	{
		m_textId = _textId;
		m_duration = _duration;
	}
	
	public String TextId()
	{
		return m_textId;
	}
	
	public float Duration()
	{
		return m_duration;
	}
}
