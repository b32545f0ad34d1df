/*
 * Covers the game screen's scene handling: the first scene, scene buttons, the clear picture and
 * its next-scene button, a scene that fails to load, and music across pause and across a second
 * screen. Each test opens the screen through GameScreenTest.open and checks the animal bar against
 * the shipped gray icons.
 */
package jp.galsavel.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.media.MediaPlayer;
import android.view.View;
import android.view.ViewGroup;

import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.robolectric.shadows.ShadowLooper;

import jp.dalrerio.scope.android.R;

public class AniScoActivityTest extends GameScreenTest {

	@Test
	public void opensOnTheFirstSceneWithGrayIconsAndThreeSceneButtons() throws Exception {
		AniScoActivity game = open(AniScoActivity.class);

		assertBarShows(game, "room", "cat", "mouse", "bird");
		assertEquals(3, ((ViewGroup) game.findViewById(R.id.act_anisco_scenebtn_layout)).getChildCount());
		assertEquals(View.GONE, game.findViewById(R.id.act_anisco_scene_group).getVisibility());
		assertTrue(playing(bgm()));
	}

	@Test
	public void sceneButtonsOpenTheirSceneOnlyWhileThePanelIsOpen() throws Exception {
		AniScoActivity game = open(AniScoActivity.class);
		ViewGroup sceneBtns = game.findViewById(R.id.act_anisco_scenebtn_layout);
		View panel = game.findViewById(R.id.act_anisco_scene_group);

		// The panel is still closed, so this click must leave the room scene in place.
		sceneBtns.getChildAt(1).performClick();
		assertBarShows(game, "room", "cat", "mouse", "bird");

		game.findViewById(R.id.act_anisco_btn_menu).performClick();
		assertEquals(View.VISIBLE, panel.getVisibility());
		assertFalse("still sliding", game.canSceneBtnClick());
		// Advancing the main looper's clock by 500 ms lets the panel animation end, so
		// canSceneBtnClick turns true.
		ShadowLooper.idleMainLooper(500, TimeUnit.MILLISECONDS);

		sceneBtns.getChildAt(1).performClick();
		assertBarShows(game, "kitchen", "dog", "frog", "hamster");
		// The scene button also closes the panel.
		assertEquals(View.GONE, panel.getVisibility());
	}

	@Test
	public void aClearedSceneShowsTheClearPictureAndItsButtonOpensTheNextScene() throws Exception {
		AniScoActivity game = open(AniScoActivity.class);
		View firework = game.findViewById(R.id.act_anisco_clear_firework);
		View next = game.findViewById(R.id.act_anisco_btn_clear);

		game.clearScene();
		assertEquals(View.VISIBLE, firework.getVisibility());
		assertEquals(View.VISIBLE, next.getVisibility());

		next.performClick();
		assertBarShows(game, "kitchen", "dog", "frog", "hamster");
		// Only one draw thread may remain after the scene changes, the new scene's.
		assertEquals("the old scene's draw thread has ended", 1, Thread.getAllStackTraces().keySet()
				.stream().filter(thread -> thread instanceof DrawView.DrawThread).count());
		assertEquals(View.GONE, firework.getVisibility());
		assertEquals(View.GONE, next.getVisibility());
	}

	@Test
	public void aSceneThatCannotLoadLeavesTheScreenAsItWas() throws Exception {
		AniScoActivity game = open(AniScoActivity.class);
		View firstIcon = bar(game).getChildAt(0);

		// The load itself is checked to fail first, so that the next call really goes through the
		// early return.
		assertFalse(SceneManager.loadSceneData(new SceneData(9, "nowhere"), game, Utils.getScreenSize(game)));
		game.initDrawViewWithUnloadedSceneData(new SceneData(9, "nowhere"));
		// The same icon view proves the bar was never cleared, not only that it looks the same.
		assertSame(firstIcon, bar(game).getChildAt(0));
		assertBarShows(game, "room", "cat", "mouse", "bird");
	}

	@Test
	public void pausingStopsTheMusicAndReturningStartsIt() throws Exception {
		open(AniScoActivity.class);
		MediaPlayer music = bgm();

		controller.pause().stop();
		assertFalse(playing(music));
		// restart comes first, so Sound.onRestart runs before the music is checked.
		controller.restart().start().resume();
		assertTrue(playing(music));
	}

	@Test
	public void aSecondGameScreenStillPlaysTheJingleOnAClear() throws Exception {
		open(AniScoActivity.class).clearScene();
		controller.pause().stop().destroy();

		AniScoActivity second = open(AniScoActivity.class);
		MediaPlayer music = bgm();
		second.clearScene();
		MediaPlayer jingle = null;
		// Every player the app made is checked: the one playing must be the jingle and not the
		// music.
		for (MediaPlayer player : players) {
			if (playing(player)) {
				assertNotSame(music, player);
				jingle = player;
			}
		}
		assertTrue("the jingle plays", jingle != null);
	}
}
