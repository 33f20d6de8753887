package SSS.Managers.BTM;

import Microsoft.Xna.Framework.Color;

import org.flixel.FlxG;
import org.flixel.FlxGroup;
import org.flixel.FlxText;

/**
 * A news line scrolling right to left across the bottom of the screen, wrapping round.
 */
public class NewsFeedManager
{
	/**
	 * Pixels per second.
	 */
	static float Speed = 100.0f;

	/**
	 * Rough width of one character at the line's scale (1.5), to size the line.
	 */
	static float CharWidth = 12.0f;

	FlxText m_txtNews;

	/**
	 * The line starts just off the right edge.
	 */
	public void build(FlxGroup _group)
	{
		final String news = TextDataBase.Instance().getText("TXT_NEWS");
		m_txtNews = new FlxText(FlxG.width, 0, news.length() * CharWidth + CharWidth, news);
		m_txtNews.alignment = FlxText.FlxJustification.Left;
		m_txtNews.scale(1.5f);
		m_txtNews.color(Color.Gray());
		m_txtNews.y = FlxG.height - m_txtNews.height - 2;
		_group.add(m_txtNews);
	}

	/**
	 * Once the line has left on the left, it comes back from the right edge.
	 */
	public void update()
	{
		m_txtNews.x -= Speed * FlxG.elapsed;
		if(m_txtNews.x + m_txtNews.width < 0)
		{
			m_txtNews.x = FlxG.width;
		}
	}

	/**
	 * The text itself is destroyed with the group it was added to.
	 */
	public void destroy()
	{
		m_txtNews = null;
	}
}
