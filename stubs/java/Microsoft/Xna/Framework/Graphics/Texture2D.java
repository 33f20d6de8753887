// Stand-in for the XNA framework's Texture2D: an image loaded from Content/.
package Microsoft.Xna.Framework.Graphics;

import java.awt.image.BufferedImage;

public class Texture2D
{
	public final BufferedImage image;

	public Texture2D(BufferedImage _image)
	{
		image = _image;
	}
}
