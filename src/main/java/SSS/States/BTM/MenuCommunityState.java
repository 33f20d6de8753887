package SSS.States.BTM;

import SSS.Managers.BTM.TextDataBase;

import org.flixel.FlxG;

/**
 * The community menu: online levels and the levels of the workspace. Return goes back to the main menu.
 */
public class MenuCommunityState extends MenuMainState
{
	public MenuCommunityState()
	{
		super(false, false);
	}

	@Override
	protected void _buildIcons()
	{
		final TextDataBase tdb = TextDataBase.Instance();
		_templateBuildCornerIcons(eButtonAction.Return, eButtonAction.Select);
		_templateChangeIconsTexts(tdb.getText("TXT_RETURN"), tdb.getText("TXT_SELECT"));
	}

	@Override
	protected String[] _entryTextIds()
	{
		return new String[]{ "TXT_ONLINE_LEVELS", "TXT_MY_LEVELS" };
	}

	@Override
	protected void _onEntryChosen(int _entry)
	{
		FlxG.state(new OnlineLevelBrowsingState(_entry == 0, false));
	}

	@Override
	protected void _onReturnPressed()
	{
		FlxG.state(new MenuMainState(false, false));
	}
}
