/*
 * Immutable value holding a component name, a time and a weight, with value-based equality,
 * hashing and a debug string. The String constructor parses a flattened component name with
 * ComponentName.unflattenFromString, which yields null for text without a '/', so activity may be
 * null. equals and hashCode both handle that null case.
 */
package com.dalvitix.dev4.Igboaudiobible;

import android.content.ComponentName;

import java.math.BigDecimal;

public final class ActivityTimeWeight {
	public ActivityTimeWeight(ComponentName componentname, long l, float f) {
		activity = componentname;
		time = l;
		weight = f;
	}

	public ActivityTimeWeight(String s, long l, float f) {
		this(ComponentName.unflattenFromString(s), l, f);
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj) {
			return true;
		} else if (obj == null) {
			return false;
		} else if (getClass() != obj.getClass()) {
			return false;
		} else {
			ActivityTimeWeight activitytimeweight = (ActivityTimeWeight) obj;
			if (activity == null) {
				if (activitytimeweight.activity != null)
					return false;
			} else if (!activity.equals(activitytimeweight.activity)) {
				return false;
			}
			if (time != activitytimeweight.time) {
				return false;
			} else if (Float.floatToIntBits(weight) != Float.floatToIntBits(activitytimeweight.weight)) {
				return false;
			} else {
				return true;
			}
		}
	}

	@Override
	public int hashCode() {
		int i;
		if (activity == null)
			i = 0;
		else
			i = activity.hashCode();
		// Combines the fields with the usual multiplier of 31; the long time is folded to an int
		// by XOR-ing its high and low 32 bits.
		return (31 * (31 * (i + 31) + (int) (time ^ time >>> 32)) + Float.floatToIntBits(weight));
	}

	@Override
	public String toString() {
		StringBuilder stringbuilder = new StringBuilder();
		stringbuilder.append("[");
		stringbuilder.append("; activity:").append(activity);
		stringbuilder.append("; time:").append(time);
		// new BigDecimal prints the exact binary value, so a weight of 0.1f shows as
		// 0.100000001490116119384765625.
		stringbuilder.append("; weight:").append(new BigDecimal(weight));
		stringbuilder.append("]");
		return stringbuilder.toString();
	}

	public final ComponentName activity;
	public final long time;
	public final float weight;
}
