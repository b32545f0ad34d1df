/*
 * Runs the game screen: it loads a scene from SceneManager, fills the animal bar with that scene's
 * icons and hands the scene to DrawView, which calls clearScene once every animal is found. The
 * clear button stops the jingle and loads the next scene in the original list, wrapping round to
 * the first. The scene panel slides in and out through onClickBtnMenu, and canSceneBtnClick
 * refuses scene buttons while it is closed or still moving. The accelerometer is listened to only
 * between onResume and onPause, and a strong enough reading asks DrawView to shake, at most once a
 * second.
 */
package jp.galsavel.android;

import android.app.Activity;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.media.AudioManager;
import android.os.Bundle;
import android.os.SystemClock;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;

import jp.dalrerio.scope.android.R;

/**
 * Game screen: the scene drawn by DrawView, the animal bar, the scene panel and the clear picture.
 */
public class AniScoActivity extends Activity implements SensorEventListener {

	/** acceleration, in g, above which the phone counts as shaken */
	private static final float SHAKE_THRESHOLD = 2.0f;
	/**
	 * Shortest gap, in ms of uptime, between two shakes; readings above the threshold inside this
	 * gap are ignored.
	 */
	private static final long SHAKE_INTERVAL = 1000;

	private DrawView drawView = null;
	/**
	 * The scene now shown, used by the clear button to find the next index; it is replaced only
	 * after a new scene has loaded.
	 */
	private SceneData sceneData = null;
	private ViewGroup animalLayout = null;
	private View sceneGroup = null;
	private View clearFirework = null;
	private View btnClear = null;
	/**
	 * True from the start of a panel animation to its end; canSceneBtnClick reads it.
	 */
	private boolean isSceneGroupSliding = false;
	private SensorManager sensorManager = null;
	/**
	 * Uptime of the last accepted shake; starting at 0, the first shake is accepted once uptime
	 * passes SHAKE_INTERVAL.
	 */
	private long lastShakeTime = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setVolumeControlStream(AudioManager.STREAM_MUSIC);
		setContentView(R.layout.act_anisco);

		drawView = findViewById(R.id.act_anisco_drawview);
		animalLayout = findViewById(R.id.act_anisco_animal_layout);
		sceneGroup = findViewById(R.id.act_anisco_scene_group);
		clearFirework = findViewById(R.id.act_anisco_clear_firework);
		btnClear = findViewById(R.id.act_anisco_btn_clear);

		ViewGroup sceneBtnLayout = findViewById(R.id.act_anisco_scenebtn_layout);
		for (SceneBtn btn : SceneManager.makeSceneBtns(this)) {
			sceneBtnLayout.addView(btn);
		}

		btnClear.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The clear jingle is stopped before loading, since
				// initDrawViewWithUnloadedSceneData starts the scene music.
				Sound.stopClear();
				SceneData[] scenes = SceneManager.getSceneDataOriginal();
				// The next index wraps with modulo: with three scenes, clearing the scene at index
				// 2 loads index 0.
				initDrawViewWithUnloadedSceneData(scenes[(sceneData.getIndex() + 1) % scenes.length]);
			}
		});

		sensorManager = (SensorManager) getSystemService(SENSOR_SERVICE);

		// The first scene of the original list opens when the screen starts.
		initDrawViewWithUnloadedSceneData(SceneManager.getSceneDataOriginal()[0]);
	}

	/**
	 * loads a clone of the scene and shows it. If loading fails, the current scene stays.
	 */
	public void initDrawViewWithUnloadedSceneData(SceneData unloaded) {
		// A clone is loaded so that the entry in SceneManager's list stays unloaded and can be
		// loaded again later.
		SceneData newSceneData = unloaded.cloneUnloaded();
		if (!SceneManager.loadSceneData(newSceneData, this, Utils.getScreenSize(this))) {
			return;
		}
		// the old icons are taken off before DrawView recycles their bitmaps
		animalLayout.removeAllViews();
		for (Animal animal : newSceneData.getAnimals()) {
			animalLayout.addView(animal.getAnimalIcon());
		}
		// sceneData is set before initScene so that the clear button always moves on from the
		// scene now drawn.
		sceneData = newSceneData;
		drawView.initScene(this, newSceneData);

		// The clear picture and its button are hidden again, and the animation cleared, in case
		// the last scene was cleared.
		clearFirework.clearAnimation();
		clearFirework.setVisibility(View.GONE);
		btnClear.setVisibility(View.GONE);
		Sound.playSceneBGM();
	}

	/**
	 * slides the scene panel in or out
	 * @param v null when called from SceneBtn
	 */
	public void onClickBtnMenu(View v) {
		// The direction follows the panel's visibility, so each call toggles it: hidden or gone
		// opens, visible closes.
		final boolean isOpening = sceneGroup.getVisibility() != View.VISIBLE;
		Animation anim = AnimationUtils.loadAnimation(this, isOpening
				? R.anim.scene_scroll_translate_in : R.anim.scene_scroll_translate_out);
		anim.setAnimationListener(new Animation.AnimationListener() {
			@Override
			public void onAnimationStart(Animation animation) {
			}

			@Override
			public void onAnimationRepeat(Animation animation) {
			}

			@Override
			public void onAnimationEnd(Animation animation) {
				isSceneGroupSliding = false;
			}
		});
		// Set before the animation starts; onAnimationEnd turns it back off, so scene buttons stay
		// disabled for the whole slide.
		isSceneGroupSliding = true;
		sceneGroup.startAnimation(anim);
		// a view that is hidden still draws the animation started on it
		sceneGroup.setVisibility(isOpening ? View.VISIBLE : View.GONE);
	}

	public boolean canSceneBtnClick() {
		// Scene buttons work only while the panel is fully open: not while it is closed and not
		// while it slides.
		return sceneGroup.getVisibility() == View.VISIBLE && !isSceneGroupSliding;
	}

	/**
	 * called by DrawView on the UI thread when all the animals are found
	 */
	public void clearScene() {
		Sound.playClear();
		clearFirework.setVisibility(View.VISIBLE);
		// The picture is made visible before its animation starts, so the animation is seen from
		// its first frame.
		clearFirework.startAnimation(AnimationUtils.loadAnimation(this, R.anim.stage_clear));
		btnClear.setVisibility(View.VISIBLE);
	}

	@Override
	public void onSensorChanged(SensorEvent event) {
		// Each axis is converted to g. Lying still reads {0, 9.8, 0}, a magnitude of 1 g, which is
		// no shake; {30, 9.8, 30} gives about 3.06, 1 and 3.06, a magnitude of about 4.4 g, which
		// is above SHAKE_THRESHOLD.
		float gx = event.values[0] / SensorManager.GRAVITY_EARTH;
		float gy = event.values[1] / SensorManager.GRAVITY_EARTH;
		float gz = event.values[2] / SensorManager.GRAVITY_EARTH;
		long now = SystemClock.uptimeMillis();
		if (Math.sqrt(gx * gx + gy * gy + gz * gz) > SHAKE_THRESHOLD
				&& now - lastShakeTime > SHAKE_INTERVAL) {
			lastShakeTime = now;
			drawView.shake();
		}
	}

	@Override
	public void onAccuracyChanged(Sensor sensor, int accuracy) {
	}

	@Override
	protected void onResume() {
		super.onResume();
		// On a phone with no accelerometer no listener is registered, and shaking does nothing.
		Sensor accelerometer = sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
		if (accelerometer != null) {
			sensorManager.registerListener(this, accelerometer, SensorManager.SENSOR_DELAY_UI);
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		// Unregistering here pairs with the registration in onResume, so no readings arrive while
		// paused.
		sensorManager.unregisterListener(this);
		Sound.onPause();
	}

	@Override
	protected void onRestart() {
		super.onRestart();
		Sound.onRestart();
	}

	@Override
	protected void onDestroy() {
		// DrawView is torn down before the sound and before super.onDestroy.
		drawView.onDestroy();
		Sound.finish();
		super.onDestroy();
	}
}
