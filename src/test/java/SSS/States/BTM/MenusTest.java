package SSS.States.BTM;

import static SSS.GameHarness.*;
import static org.junit.Assert.*;

import Microsoft.Xna.Framework.Input.Keys;

import org.junit.Test;

public class MenusTest
{
	@Test
	public void startOpensMainMenuAndCommunityOpensBothBrowsers() throws Exception
	{
		start();
		assertTrue(state() instanceof MenuMainState);
		press(Keys.Enter);
		frames(1);
		assertTrue(state() instanceof MenuCommunityState);
		press(Keys.Down);
		press(Keys.Enter);
		frames(1);
		assertFalse(((OnlineLevelBrowsingState)state()).m_bOnlineBrowsing);
	}
}
