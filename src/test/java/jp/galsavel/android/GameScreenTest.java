/*
 * Shared base for the game screen tests: it runs under Robolectric on a phone-sized screen with
 * ShadowScreenSurface, gives every sound a fixed length, and collects every MediaPlayer the app
 * creates. Tests open the screen with open, which leaveGame takes through pause, stop and destroy
 * afterwards. The helpers find the music among those players, read DrawView's animals, compare bar
 * icons with the shipped gray images and wait for the draw thread.
 */
package jp.galsavel.android;

import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.media.MediaPlayer;
import android.view.ViewGroup;
import android.widget.ImageView;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;

import jp.dalrerio.scope.android.R;

/**
 * Opens the game screen on a phone-sized screen, with the surface stand-in, and keeps every
 * player that the app makes.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowScreenSurface.class, qualifiers = "w360dp-h640dp-xhdpi")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public abstract class GameScreenTest {

	/** how long each sound lasts, in ms of the main looper's clock */
	static final int SOUND_MS = 1000;

	ActivityController<? extends AniScoActivity> controller;
	/**
	 * Filled by the create listener in creation order, so the newest player is last.
	 */
	final List<MediaPlayer> players = new ArrayList<MediaPlayer>();

	@Before
	public void setUpPlayers() {
		ShadowMediaPlayer.setMediaInfoProvider(ds -> new ShadowMediaPlayer.MediaInfo(SOUND_MS, 0));
		// Registered before any activity opens so that no player escapes the list.
		ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(player));
	}

	@After
	public void leaveGame() {
		if (controller != null) {
			// Destroying the screen ends the draw thread and the sound before the next test
			// starts.
			controller.pause().stop().destroy();
		}
	}

	<T extends AniScoActivity> T open(Class<T> activityClass) {
		controller = Robolectric.buildActivity(activityClass).setup();
		return activityClass.cast(controller.get());
	}

	static boolean playing(MediaPlayer player) {
		return Shadows.shadowOf(player).getState() == ShadowMediaPlayer.State.STARTED;
	}

	MediaPlayer bgm() {
		// Searches from the newest player back, skipping released ones, and takes the first that
		// loops as the scene music.
		for (int i = players.size() - 1; i >= 0; i--) {
			if (Shadows.shadowOf(players.get(i)).getState() != ShadowMediaPlayer.State.END
					&& players.get(i).isLooping()) {
				return players.get(i);
			}
		}
		throw new AssertionError("no music loaded");
	}

	/** the animals that DrawView draws now */
	static Animal[] animals(AniScoActivity game) throws Exception {
		// DrawView's animals field is private, so it is read by reflection.
		Field field = DrawView.class.getDeclaredField("animals");
		field.setAccessible(true);
		return (Animal[]) field.get(game.findViewById(R.id.act_anisco_drawview));
	}

	static ViewGroup bar(AniScoActivity game) {
		return game.findViewById(R.id.act_anisco_animal_layout);
	}

	static Bitmap bitmapOf(ImageView view) {
		return ((BitmapDrawable) view.getDrawable()).getBitmap();
	}

	static boolean isGray(ImageView icon) {
		Bitmap bitmap = bitmapOf(icon);
		// An icon counts as gray when the centre pixel has equal red, green and blue.
		int pixel = bitmap.getPixel(bitmap.getWidth() / 2, bitmap.getHeight() / 2);
		int r = (pixel >> 16) & 0xff, g = (pixel >> 8) & 0xff, b = pixel & 0xff;
		return r == g && g == b;
	}

	/** the animal bar shows the gray icons of the scene's animals */
	static void assertBarShows(AniScoActivity game, String scene, String... animalNames) throws Exception {
		ViewGroup bar = bar(game);
		// The child count must match first, then each icon must equal, pixel for pixel, the gray
		// image shipped for that animal.
		assertTrue(bar.getChildCount() == animalNames.length);
		for (int i = 0; i < animalNames.length; i++) {
			Bitmap shipped = BitmapFactory.decodeStream(game.getAssets().open(
					scene + "/animal/icon_" + animalNames[i] + "_g.png"));
			assertTrue(scene + " " + animalNames[i], bitmapOf((ImageView) bar.getChildAt(i)).sameAs(shipped));
		}
	}

	/** lets the draw thread run, and the main looper with it, until the condition holds */
	static void waitUntil(String what, BooleanSupplier condition) throws InterruptedException {
		// Up to 400 rounds of 25 ms, about 10 s; each round runs the main looper so that what the
		// draw thread posted runs before the condition is checked.
		for (int i = 0; i < 400; i++) {
			ShadowLooper.idleMainLooper();
			if (condition.getAsBoolean()) {
				return;
			}
			Thread.sleep(25);
		}
		throw new AssertionError("timed out waiting: " + what);
	}

	static void endSounds() {
		// Moves the main looper's clock on by one sound's length, so every sound started before
		// then completes.
		ShadowLooper.idleMainLooper(SOUND_MS, TimeUnit.MILLISECONDS);
	}
}
