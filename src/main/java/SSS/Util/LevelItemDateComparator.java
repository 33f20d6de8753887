/*
 * Sorts LevelItems newest first: calling Long.compare with b before a reverses the order.
 */
package SSS.Util;

import java.util.Comparator;

/**
 * Newest first.
 */
public class LevelItemDateComparator implements Comparator<LevelItem>
{
	@Override
	public int compare(final LevelItem _a, final LevelItem _b)
	{
		return Long.compare(_b.Date(), _a.Date());
	}
}
