/*
 * Tests finding on the room scene. touch puts a finger where the glass has an animal in its
 * middle, and waitUntil lets the draw thread run until the result shows. It covers the voice and
 * colour icon on a find, a secret animal ducking, the shake, and a single clear once every animal
 * is found and the last voice has ended.
 */
package jp.galsavel.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.os.SystemClock;
import android.view.MotionEvent;

import org.junit.Test;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowSensor;

import jp.dalrerio.scope.android.R;

/** The loupe, the secret animals, the shake and the clear, on the first scene (room). */
public class FindingTest extends GameScreenTest {

	/** the game screen, counting the clears that DrawView posts */
	public static class CountingActivity extends AniScoActivity {
		/**
		 * Read by the test thread after the main looper runs what DrawView posted.
		 */
		int clears = 0;

		@Override
		public void clearScene() {
			clears++;
			super.clearScene();
		}
	}

	/** puts a finger where the glass has the animal in its middle */
	static void touch(AniScoActivity game, int action, Animal animal) {
		// At w360dp xhdpi, widthPixels is 720, so scale is 720 / 1080 = 0.667, glassHalf is (int)
		// 248 / 2 = 124, and the finger lands 124 + 26.7 pixels right and 124 + 53.3 pixels below
		// the animal.
		float scale = game.getResources().getDisplayMetrics().widthPixels / 1080f;
		float glassHalf = (int) (372 * scale) / 2f;
		float x = animal.getX() + glassHalf + 40 * scale;
		float y = animal.getY() + glassHalf + 80 * scale;
		long now = SystemClock.uptimeMillis();
		game.findViewById(R.id.act_anisco_drawview).dispatchTouchEvent(
				MotionEvent.obtain(now, now, action, x, y, 0));
	}

	static void find(AniScoActivity game, Animal animal) throws InterruptedException {
		touch(game, MotionEvent.ACTION_DOWN, animal);
		// Waits until the draw thread has seen the finger and marked the animal found.
		waitUntil("found", animal::isFound);
	}

	@Test
	public void anAnimalInTheMiddleOfTheGlassIsFound() throws Exception {
		AniScoActivity game = open(AniScoActivity.class);
		Animal cat = animals(game)[0];
		assertTrue(isGray(cat.getAnimalIcon()));

		find(game, cat);
		assertTrue("voice", cat.isSoundPlaying());
		waitUntil("icon in colour", () -> !isGray(cat.getAnimalIcon()));
		assertFalse(animals(game)[1].isFound());
	}

	@Test
	@Config(qualifiers = "w360dp-h640dp-xxhdpi")
	public void onAScreenAsWideAsTheSceneTheGlassStillShowsAndFinds() throws Exception {
		AniScoActivity game = open(AniScoActivity.class);
		find(game, animals(game)[0]);
	}

	@Test
	public void aSecretAnimalDucksWhenTheGlassComesNearAndShowsAgainLater() throws Exception {
		AniScoActivity game = open(AniScoActivity.class);
		Animal bird = animals(game)[2];
		Animal cat = animals(game)[0];

		touch(game, MotionEvent.ACTION_DOWN, cat);
		waitUntil("cat found", cat::isFound);
		assertTrue("far from the glass", bird.isShowing());

		// A move puts the glass over the bird, so it comes into the bird's zone.
		touch(game, MotionEvent.ACTION_MOVE, bird);
		waitUntil("ducked", () -> !bird.isShowing());
		assertFalse(bird.isFound());
		waitUntil("shows again", bird::isShowing);
		// The finger stays over the bird, and the bird must still show after 300 ms more.
		Thread.sleep(300);
		assertTrue("stays while the glass stays", bird.isShowing());
		// Once it shows again it is in the middle of the glass, and so found.
		assertTrue(bird.isFound());
	}

	@Test
	public void aShakeMakesOnlyAnimalsNotYetFoundCallOut() throws Exception {
		AniScoActivity game = open(AniScoActivity.class);
		Animal[] animals = animals(game);
		find(game, animals[0]);
		touch(game, MotionEvent.ACTION_UP, animals[0]);
		// The cat's voice is ended so that only a voice started by the shake can be playing.
		endSounds();

		Sensor accelerometer = ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER);
		// {0, g, 0} is 1 g, below the 2 g threshold, so no animal calls out.
		game.onSensorChanged(SensorEventBuilder.newBuilder(accelerometer,
				new float[] {0, SensorManager.GRAVITY_EARTH, 0}).build());
		assertFalse(animals[1].isSoundPlaying() || animals[2].isSoundPlaying());

		// About 4.4 g, a shake; the found cat stays silent and one of the others calls out.
		game.onSensorChanged(SensorEventBuilder.newBuilder(accelerometer,
				new float[] {30, SensorManager.GRAVITY_EARTH, 30}).build());
		assertFalse(animals[0].isSoundPlaying());
		assertTrue(animals[1].isSoundPlaying() || animals[2].isSoundPlaying());
	}

	@Test
	public void whenAllAreFoundAndTheirVoicesEndTheSceneClearsOnce() throws Exception {
		CountingActivity game = open(CountingActivity.class);
		Animal[] animals = animals(game);
		for (Animal animal : animals) {
			find(game, animal);
			// Every voice but the last is ended, so the last one still plays when all are found.
			if (animal != animals[animals.length - 1]) {
				touch(game, MotionEvent.ACTION_UP, animal);
				endSounds();
			}
		}
		Thread.sleep(300);
		ShadowLooper.idleMainLooper();
		// No clear may have happened while the last voice is still playing.
		assertEquals("not while the last voice plays", 0, game.clears);

		endSounds();
		waitUntil("cleared", () -> game.clears > 0);
		Thread.sleep(300);
		ShadowLooper.idleMainLooper();
		// Exactly one clear, even after more frames.
		assertEquals(1, game.clears);
	}
}
