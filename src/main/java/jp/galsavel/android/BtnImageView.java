/*
 * Darkens a pressed image button by multiplying its pixels by gray, and restores the image when it
 * is released; drawableStateChanged runs at each change of the pressed state.
 */
package jp.galsavel.android;

import android.content.Context;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.widget.ImageView;

/**
 * ImageView used as a button. It looks darker while pressed.
 */
public class BtnImageView extends ImageView {

	public BtnImageView(Context context) {
		super(context);
	}

	@Override
	protected void drawableStateChanged() {
		super.drawableStateChanged();
		if (isPressed()) {
			setColorFilter(Color.GRAY, PorterDuff.Mode.MULTIPLY);
		} else {
			clearColorFilter();
		}
	}
}
