package SSS;

/**
 * A level's display layers. Only the HUD layer exists here: the dialog viewer builds a level to
 * host a DialogManager and adds its HUD layer to the state.
 */
public class Level
{
	SssGroup		m_layerHud = new SssGroup();
	
	/**
	 * @param _bEmpty true for a level with no content, only its layers (the only kind built here)
	 */
	public Level(boolean _bEmpty)
	{
	}
	
	/**
	 * The layer drawn over the level: texts and dialogs.
	 */
	public SssGroup LayerHud()
	{
		return m_layerHud;
	}
}
