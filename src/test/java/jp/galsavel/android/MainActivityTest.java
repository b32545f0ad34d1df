/*
 * Tests the picture screen: a tap turns the picture gray and the next back to colour, and the
 * second child of the picture's parent opens the game screen.
 */
package jp.galsavel.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.annotation.GraphicsMode;

import jp.dalrerio.scope.android.R;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class MainActivityTest {

	private static boolean looksGray(View view) {
		// The view is drawn into a bitmap and its centre pixel tested; equal red, green and blue
		// counts as gray.
		Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
		view.draw(new Canvas(bitmap));
		int pixel = bitmap.getPixel(view.getWidth() / 2, view.getHeight() / 2);
		return Color.red(pixel) == Color.green(pixel) && Color.green(pixel) == Color.blue(pixel);
	}

	@Test
	public void aTapTurnsThePictureGrayAndTheNextBackToColour() {
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		View picture = main.findViewById(R.id.imgview);
		assertFalse(looksGray(picture));

		picture.performClick();
		assertTrue(looksGray(picture));
		picture.performClick();
		assertFalse(looksGray(picture));
	}

	@Test
	public void itsButtonOpensTheGame() {
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		ViewGroup root = (ViewGroup) main.findViewById(R.id.imgview).getParent();
		// The second child of the picture's parent is the button that opens the game.
		root.getChildAt(1).performClick();

		assertEquals(AniScoActivity.class.getName(),
				Shadows.shadowOf(main).getNextStartedActivity().getComponent().getClassName());
	}
}
