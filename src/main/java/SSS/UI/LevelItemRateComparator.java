package SSS.UI;

import java.util.Comparator;

import SSS.Util.LevelItem;

/**
 * Best rated first: the higher thumbs up minus thumbs down comes first.
 */
public class LevelItemRateComparator implements Comparator<LevelItem>
{
	@Override
	public int compare(final LevelItem _a, final LevelItem _b)
	{
		return Integer.compare(_b.thumbUp() - _b.thumbDown(), _a.thumbUp() - _a.thumbDown());
	}
}
