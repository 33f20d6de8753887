// Stand-in for the XNA marketplace (billing): it always answers that the game is not purchased.
package Microsoft.Xna.Framework.GamerServices;

import java.awt.Component;
import java.awt.GraphicsEnvironment;
import java.awt.KeyboardFocusManager;

import javax.swing.JOptionPane;

public class Guide
{
	/**
	 * Opens the marketplace; the answer is always "not purchased", shown in a message box when there is a display.
	 */
	public static boolean ShowMarketplace()
	{
		if(!GraphicsEnvironment.isHeadless())
		{
			final Component game = KeyboardFocusManager.getCurrentKeyboardFocusManager().getFocusOwner();
			JOptionPane.showMessageDialog(game, "Marketplace stand-in: the game is not purchased.");
			if(game != null)
			{
				game.requestFocus();
			}
		}
		return false;
	}
}
