/*
 * Replaces SurfaceView under Robolectric so that DrawView's draw thread gets a real Canvas. The
 * holder gives each frame a new bitmap of the view's size and keeps the last posted one, along
 * with a count of posted frames, which tests read from their own thread.
 */
package jp.galsavel.android;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowSurfaceView;

/**
 * The host's part: the phone's screen surface. Its holder hands out a Canvas on a Bitmap of the
 * view's size and keeps the last posted frame.
 */
@Implements(SurfaceView.class)
public class ShadowScreenSurface extends ShadowSurfaceView {

	@RealObject private SurfaceView view;
	private final ScreenHolder holder = new ScreenHolder();

	@Implementation
	@Override
	protected SurfaceHolder getHolder() {
		return holder;
	}

	public Bitmap getLastFrame() {
		return holder.posted;
	}

	public int getPostedFrames() {
		return holder.frames;
	}

	class ScreenHolder extends FakeSurfaceHolder {
		private Bitmap drawing;
		/**
		 * Written by the thread that draws and read by the test thread, hence volatile.
		 */
		private volatile Bitmap posted;
		private volatile int frames;

		@Override
		public Canvas lockCanvas() {
			// Before layout the view has no size, and no canvas is handed out.
			if (view.getWidth() == 0 || view.getHeight() == 0) {
				return null;
			}
			drawing = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
			return new Canvas(drawing);
		}

		@Override
		public void unlockCanvasAndPost(Canvas canvas) {
			// Only the bitmap of the canvas just locked is kept; earlier frames are dropped.
			posted = drawing;
			frames++;
		}
	}
}
