// Stand-in for the XNA marketplace (billing): it always answers that the game is not purchased.
package Microsoft.Xna.Framework.GamerServices;

import java.awt.GraphicsEnvironment;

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
			JOptionPane.showMessageDialog(null, "Marketplace stand-in: the game is not purchased.");
		}
		return false;
	}
}
