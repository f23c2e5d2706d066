package com.dalvitix.dev4.Igboaudiobible;

import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/** Update the ranking of application components.
 * <p>
 * The ranking is based on choice history.
 * </p>
 */
final class AppRanker
  implements PlaylistsListener
{
	/** Resolve infos keyed by their package name. */
	private final Map scores;

	/**
	 * The map is created once and reused; onListsUpdated clears it at the start of every call.
	 */
	private AppRanker(ActivityChooserModel owner) {
		this.owner = owner;
		scores = new HashMap();
	}

	AppRanker(ActivityChooserModel owner, byte b) {
		this(owner);
	}

	@Override
	public final void onListsUpdated(List resolveInfos, List history) {
		// reset the weight of each resolve info and index it by package name
		Map scores = this.scores;
		scores.clear();

    int n = resolveInfos.size();
		for(int i = 0; i < n; i++)
		{
			ResolveInfoWeight rweight =
			  (ResolveInfoWeight)resolveInfos.get(i);
			rweight.weight = 0.0F;
			// If two resolve infos share a package name, the later one takes the map slot and the
			// earlier keeps weight 0.
			scores.put(rweight.resolveInfo.activityInfo.packageName, rweight);
		}

		// newest records count most, each older one is weighted down by 0.95
		int n1 = history.size() - 1;
		float fweight = 1.0F;
		for(; n1 >= 0; n1--)
		{
			ActivityTimeWeight record = (ActivityTimeWeight)history.get(n1);
			ResolveInfoWeight weight = record.activity == null ? null :
			  (ResolveInfoWeight)scores.get(record.activity.getPackageName());

			if(weight != null)
			{
				weight.weight += record.weight * fweight;
				// The factor shrinks only on a matching record. Three matches, newest first, count
				// 1.0, 0.95 and 0.9025 of their weight.
				fweight *= 0.95F;
			}
		}

		// sort the data
		Collections.sort(resolveInfos);
	}

	final ActivityChooserModel owner;
}
