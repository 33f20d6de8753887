package SSS.States.BTM;

import Microsoft.Xna.Framework.Color;

import SSS.Events.CallbackSimple;
import SSS.Managers.BTM.TextDataBase;
import SSS.Managers.MusicManager;
import SSS.Tween.TweenManager;
import SSS.Tween.TweenManager.EaseType;
import SSS.Util.MultipleLinesText;

import org.flixel.FlxG;
import org.flixel.FlxText;

/**
 * Community different screen as SSS_MainMenu
 */
public class CommunityPlaceHolder extends TemplateGameMenu 
{
	FlxText				m_Disclamer;
	MultipleLinesText	m_DisclamerContent;
	TweenManager		m_tweenManager;
	
	boolean				m_bDone				=	false;
	
	
	/**
	 * Fractions of screen height at which the title and message are centred, e.g. 0.2 of a 480 px
	 * screen puts the title centre at y = 96.
	 */
	static float	PercTitleH				=	0.2f;
	static float	PercTextH				=	0.5f;
	/**
	 * Seconds the screen stays up before the automatic return to the launcher.
	 */
	static float	Duration				=	10;

	static String MessageContent			= 	"TXT_PLACEHOLDER_COMMUNITY";
	
	@Override
	public void create()
	{
		FlxG.backColor = Color.Black();
			
		_build();
	}

	/**
	 * Setup the different elements of the scene
	 */
	protected void _build()
	{
		// Runs the base template setup before the template build helpers below use it.
		super.create();
		
		// play music
		MusicManager.Instance().playTracks("menu01", null, 1.0f, false);
		
		_templateBuildBackground();
		_templateBuildFrameAndLogo(eLogoPosition.LeftTiny);
		_templateBuildCornerIcons(eButtonAction.Return, eButtonAction.Select, eButtonAction.Buy);
		
		TextDataBase tdb = TextDataBase.Instance();
		_templateChangeIconsTexts(tdb.getText("TXT_RETURN"), tdb.getText("TXT_SELECT"),	tdb.getText("TXT_BUY"));
		
		m_tweenManager = new TweenManager();
		
		// disclamer & logo
		m_Disclamer = new FlxText(0.0f, 0.0f, FlxG.width);
		m_Disclamer.text("Ooops");
		m_Disclamer.scale(5.0f);
		// Centres the title horizontally by subtracting half its width from the screen's midpoint.
		m_Disclamer.x = (FlxG.width * 0.5f) - (m_Disclamer.width * 0.5f);
		m_Disclamer.y = (FlxG.height * PercTitleH) - (m_Disclamer.height * 0.5f);
		m_Disclamer.color(Color.YellowSub());
		m_Disclamer.alpha(1.0f);
		// after Duration seconds, _splashDone sends the screen back to the launcher
		m_tweenManager.ToAlpha(m_Disclamer, 1.0f, Duration, EaseType.EASE_INOUTSIN, 0, new CallbackSimple()
		{
			@Override
			public void onCallback(final Object _sender, final Object _args)
			{
				_splashDone(_sender, _args);
			}
		});
		
		m_DisclamerContent = new MultipleLinesText();
		m_DisclamerContent.Justification(FlxText.FlxJustification.Center);
		m_DisclamerContent.initAttributes(
			TextDataBase.Instance().getText(MessageContent),
			Color.White(),
			FlxG.width * 0.5f,
			FlxG.height * PercTextH,
			2.0f,
			1.0f,
			6.0f
		);
		
		add(m_Disclamer);
		add(m_DisclamerContent);
	}

    protected void _splashDone(Object _sender, Object _e)
    {
    	// Only raises a flag, so the state switch happens in update rather than inside the tween
    	// callback.
    	m_bDone = true;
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
		
		// Without this tick the timer tween never completes and the screen never leaves.
		m_tweenManager.update();
		
		if(m_bDone)
		{
			FlxG.state(new LauncherState());
			// Cleared so the launcher switch is requested only once.
			m_bDone = false;
		}
	}
	
	@Override
	protected void _onThanks() 
	{
		
	}

	@Override
	protected void _onReturnPressed()
	{
		// Return and Select both lead to the same main menu state.
		FlxG.state(new MenuMainState(false, false));
	}

	@Override
	protected void _onSelectPressed()
	{
		FlxG.state(new MenuMainState(false, false));
	}
}
