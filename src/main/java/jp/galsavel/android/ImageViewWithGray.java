package jp.galsavel.android;

import android.content.Context;
import android.graphics.Bitmap;
import android.widget.ImageView;

/**
 * Holds a colour and a gray version of one image and shows one of them. Neither bitmap is recycled
 * here.
 */
public class ImageViewWithGray extends ImageView {

	private Bitmap color, gray;

	public ImageViewWithGray(Context context, Bitmap color, Bitmap gray) {
		super(context);
		this.color = color;
		this.gray = gray;
	}

	/**
	 * set saturated color, when value == true
	 * set gray color, when value == false
	 * @param value
	 */
	public void setSaturation(boolean value) {
		if (value) {
			setImageBitmap(color);
		} else {
			setImageBitmap(gray);
		}
	}

}
