/*
 * Pairs a ResolveInfo with a float weight so entries can be ordered. compareTo sorts larger
 * weights first. equals and hashCode look only at the weight's bit pattern, so two entries with
 * the same weight are equal even with different resolveInfo values.
 */
package com.dalvitix.dev4.Igboaudiobible;

import android.content.pm.ResolveInfo;

import java.math.BigDecimal;

public final class ResolveInfoWeight
implements Comparable {

	final ActivityChooserModel outer;
	public final ResolveInfo resolveInfo;
	public float weight;

	public ResolveInfoWeight(final ActivityChooserModel model, final ResolveInfo resolveInfo) {

		outer = model;
		this.resolveInfo = resolveInfo;

	}

	@Override
	public int compareTo(final Object another) {

		// Subtracting raw float bits orders non-negative weights, because their bit patterns grow
		// with value. For example, this weight 2.0 against another weight 1.0 gives a negative
		// result, so 2.0 sorts first.
		return Float.floatToIntBits(((ResolveInfoWeight)another).weight)
				- Float.floatToIntBits(weight);

	}

	@Override
	public boolean equals(final Object object) {

		boolean output = true;

		if (this == object) {

			/* Do nothing */

		} else if (object == null) {

			output = false;

		} else if (getClass() != object.getClass()) {

			output = false;

		} else {

			final ResolveInfoWeight other = (ResolveInfoWeight)object;

			if (Float.floatToIntBits(weight) != Float.floatToIntBits(other.weight)) {

				output = false;

			}

		}

		return output;

	}

	@Override
	public int hashCode() {

		return 31 + Float.floatToIntBits(weight);

	}

	@Override
	public String toString() {

		final StringBuilder builder = new StringBuilder();
		builder.append("[");
		builder.append("resolveInfo:").append(resolveInfo.toString());
		// BigDecimal prints the exact binary value, so a weight of 0.1f shows as
		// 0.100000001490116119384765625.
		builder.append("; weight:").append(new BigDecimal(weight));

		return builder.append("]").toString();

	}

}
