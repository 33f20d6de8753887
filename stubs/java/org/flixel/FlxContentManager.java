// Stand-in for the XNA content manager: art and data files read from the Content folder of the working directory.
package org.flixel;

import Microsoft.Xna.Framework.Graphics.Texture2D;

import java.io.File;
import java.util.HashMap;

import javax.imageio.ImageIO;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;

public class FlxContentManager
{
	final HashMap<String, Texture2D> m_textures = new HashMap<String, Texture2D>();

	/**
	 * Content/<path>.png, loaded once.
	 */
	public synchronized Texture2D LoadTexture2D(String _path)
	{
		Texture2D texture = m_textures.get(_path);
		if(texture == null)
		{
			try
			{
				texture = new Texture2D(ImageIO.read(new File("Content/" + _path + ".png")));
			}
			catch(Exception e)
			{
				throw new RuntimeException("missing texture Content/" + _path + ".png", e);
			}
			m_textures.put(_path, texture);
		}
		return texture;
	}

	/**
	 * Content/<path>.xml parsed, or null when the file is absent or unreadable.
	 */
	public Document LoadXDocumentOutOfContent(String _path)
	{
		final File file = new File("Content/" + _path + ".xml");
		if(!file.isFile())
		{
			return null;
		}
		try
		{
			return DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(file);
		}
		catch(Exception e)
		{
			return null;
		}
	}
}
