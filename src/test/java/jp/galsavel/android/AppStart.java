/*
 * Runs the app as a user would, from the launcher intent to a finger on the game scene, with
 * Robolectric in place of the phone and ShadowScreenSurface in place of its screen, and writes the
 * splash screen and the game screen as PNG files. It prints each step as it goes. It is run on its
 * own with mvn -B test -Dtest=AppStart.
 */
package jp.galsavel.android;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;

import jp.dalrerio.scope.android.R;

/**
 * Starts the app as its users do, with Robolectric standing in for the phone:
 * mvn -B test -Dtest=AppStart. It saves the screens to target/screens/.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowScreenSurface.class, qualifiers = "w360dp-h640dp-xhdpi")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStart {

	@Test
	public void start() throws Exception {
		// Every media source reports 1000 ms of length and no preparation delay.
		ShadowMediaPlayer.setMediaInfoProvider(ds -> new ShadowMediaPlayer.MediaInfo(1000, 0));

		ActivityController<SplashActivity> splash = Robolectric.buildActivity(SplashActivity.class,
				new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)).setup();
		System.out.println("splash started");
		// Focus is given by hand because setup does not give the window focus.
		splash.get().onWindowFocusChanged(true);
		ShadowLooper.idleMainLooper();
		save(splash.get().getWindow().getDecorView(), null, "splash.png");
		System.out.println("splash focused, saved target/screens/splash.png");

		splash.get().findViewById(R.id.btn_start).performClick();
		// The intent the splash screen started is used to open the game, as the system would.
		Intent next = Shadows.shadowOf(splash.get()).getNextStartedActivity();
		System.out.println("start pressed: splash finishing " + splash.get().isFinishing()
				+ ", opening " + next.getComponent().getClassName());

		AniScoActivity game = Robolectric.buildActivity(AniScoActivity.class, next).setup().get();
		DrawView drawView = game.findViewById(R.id.act_anisco_drawview);
		ShadowScreenSurface surface = Shadow.extract(drawView);
		// The draw thread runs on its own, so the test waits for it to post frames to the surface.
		waitForFrames(surface, 5);
		System.out.println("game opened, the draw thread posted frames");

		// below and right of the room's mouse, so that the glass shows it in its middle
		float x = drawView.getWidth() * 0.93f;
		float y = drawView.getHeight() * 0.857f;
		long down = SystemClock.uptimeMillis();
		drawView.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, x, y, 0));
		waitForFrames(surface, 5);
		// Idling the main looper runs what the draw thread posted to it.
		ShadowLooper.idleMainLooper();
		System.out.println("finger on the scene at " + x + ", " + y + ": the loupe shows");
		// The last surface frame is drawn underneath the content views.
		save(game.findViewById(android.R.id.content), surface.getLastFrame(), "game.png");
		System.out.println("saved target/screens/game.png");
	}

	private static void waitForFrames(ShadowScreenSurface surface, int count) throws InterruptedException {
		int start = surface.getPostedFrames();
		// Counts from the frames posted so far, so the wait always needs new frames.
		GameScreenTest.waitUntil("frames", () -> surface.getPostedFrames() >= start + count);
	}

	private static void save(View root, Bitmap frame, String name) throws IOException {
		Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(bitmap);
		// The surface's frame is kept by the holder and not drawn by View.draw, so it is painted
		// first and the views over it.
		if (frame != null) {
			canvas.drawBitmap(frame, 0, 0, null);
		}
		root.draw(canvas);
		File dir = new File("target/screens");
		// The folder is made if it is missing; mkdirs does nothing when it already exists.
		dir.mkdirs();
		try (FileOutputStream out = new FileOutputStream(new File(dir, name))) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
	}
}
