/*
 * Stand-in for the ad network's icon view, which no package registry serves: a layout that can be
 * inflated from XML and shows no ads.
 */
package net.nend.android;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

public class NendAdIconLayout extends LinearLayout {

	public NendAdIconLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
