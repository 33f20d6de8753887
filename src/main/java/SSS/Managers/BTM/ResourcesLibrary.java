/*
 * Builds animated sprites from textures under sss/textures/menus, through one lazily made
 * instance; each call makes a new sprite and names single-frame animations on it.
 */
package SSS.Managers.BTM;

import org.flixel.FlxG;
import org.flixel.FlxSprite;

/**
 * Makes the shared animated sprites by name: "menu_arrows" (pointLeft, pointRight) and "buttons_plalette" (the
 * XBOX_* pad buttons).
 */
public class ResourcesLibrary
{
	static ResourcesLibrary m_instance;

	public static ResourcesLibrary Instance()
	{
		if(m_instance == null)
		{
			m_instance = new ResourcesLibrary();
		}
		return m_instance;
	}

	public FlxSprite InstanciateSprite(String _name)
	{
		final FlxSprite sprite = new FlxSprite();
		sprite.loadGraphic(FlxG.Content().LoadTexture2D("sss/textures/menus/" + _name), true);
		// Any other name, not only "buttons_plalette", gets the four pad-button animations.
		if(_name.equals("menu_arrows"))
		{
			sprite.addAnimation("pointLeft", new int[]{0});
			sprite.addAnimation("pointRight", new int[]{1});
		}
		else
		{
			final String[] buttons = { "XBOX_A", "XBOX_B", "XBOX_X", "XBOX_Y" };
			for(int i = 0; i < buttons.length; ++i)
			{
				// Animation i shows frame i, so XBOX_X is frame 2.
				sprite.addAnimation(buttons[i], new int[]{i});
			}
		}
		return sprite;
	}
}
