/*
 * Tests the splash screen: once focused it places the web list at the bottom with the banner above
 * it, loads the page and logs the launch event, and its start button finishes it and opens the
 * game screen.
 */
package jp.galsavel.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLog;

import jp.dalrerio.scope.android.R;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class SplashActivityTest {

	@Test
	public void onFocusTheAppListSitsAtTheBottomWithTheBannerAboveIt() {
		SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
		splash.onWindowFocusChanged(true);

		ViewGroup root = splash.findViewById(R.id.l_splash);
		WebView web = null;
		View banner = null;
		// The list is the WebView child and the banner is the child with no id.
		for (int i = 0; i < root.getChildCount(); i++) {
			View child = root.getChildAt(i);
			if (child instanceof WebView) {
				web = (WebView) child;
			} else if (child.getId() == View.NO_ID) {
				banner = child;
			}
		}
		float density = splash.getResources().getDisplayMetrics().density;
		// At xhdpi the density is 2, so the list's top must be 152 pixels above the bottom of the
		// root, within half a pixel.
		assertEquals(root.getHeight() - 76 * density, web.getY(), 0.5f);
		assertTrue(banner.getHeight() > 0);
		// The banner must sit directly above the list, its bottom at the list's top.
		assertEquals(web.getY() - banner.getHeight(), banner.getY(), 0.5f);
		assertTrue(Shadows.shadowOf(web).getLastLoadedUrl().endsWith("_sp.html"));
		// The launch event must have been logged under its tag.
		assertTrue(ShadowLog.getLogsForTag("GrowthPush").stream().anyMatch(l -> l.msg.equals("event Launch")));
	}

	@Test
	public void startClosesTheSplashAndOpensTheGame() {
		SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
		splash.findViewById(R.id.btn_start).performClick();

		// The splash screen finishes so that the game does not return to it.
		assertTrue(splash.isFinishing());
		Intent next = Shadows.shadowOf(splash).getNextStartedActivity();
		assertEquals(AniScoActivity.class.getName(), next.getComponent().getClassName());
	}
}
