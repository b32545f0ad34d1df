package jp.galsavel.android;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import java.io.IOException;
import java.io.InputStream;

/**
 * SurfaceView extension which has Thread.
 * 
 */
public class DrawView extends SurfaceView implements SurfaceHolder.Callback {

	/**
	 * Read by the draw thread and used to post clearScene() to the UI thread once the scene is
	 * cleared.
	 */
	private AniScoActivity aniScoActivity = null;
	/** Thread which draws the scene */
	private DrawThread dThread = null;
	/** Scene which is approximately the same size of View */
	private SceneData sceneData = null; 
	private Animal[] animals = null;
	/** draws enlarged background and animals when touched */
	private Loupe loupe = null;
	private Bitmap background = null;
	/**
	 * Top edge of the background in view coordinates. The loupe's background mapping uses it too.
	 */
	private float backgroundPosY = 0;
	
	/**
	 * Written by onTouchEvent on the UI thread and read every frame by the draw thread.
	 */
	private boolean isTouched = false;
	private boolean shouldRunning = true;
	private boolean canClearExec = true; // call from clear() to finish game. if true can call clear()
	private boolean isCleared = false; // set by clearCheck() 

	public DrawView(Context context, AttributeSet attrs) {
		super(context, attrs);
		// Registers this view for surface callbacks. The draw thread is started by initScene, not
		// by surfaceCreated.
		getHolder().addCallback(this);
	}

	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width,
			int height) {
		// A transparent background never covers what the draw thread posts to the surface.
		setBackgroundColor(Color.TRANSPARENT);
	}

	@Override
	public void surfaceCreated(SurfaceHolder holder) {
	}

	/**
	 * not be used
	 */
	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
	}
	
	/**
	 * Order matters. The old thread is stopped before setSceneData recycles the bitmaps it draws.
	 * The loupe is built after the new scene data is set, because its sizes come from that scene's
	 * scale.
	 */
	public void initScene(AniScoActivity activity, SceneData newSceneData) {
		this.aniScoActivity = activity;

		finishDrawThread();
		setSceneData(newSceneData);
		
		// the loupe is created only once
		if (this.loupe == null) {
			try {
				InputStream loupeis = activity.getAssets().open("loupe.png");
				Bitmap loupeimg = BitmapFactory.decodeStream(loupeis);
				loupeis.close();
				loupeimg = Utils.cvtScaledBitmap(loupeimg, sceneData.getScaleFromOriginal());
	
				// A 372 px glass at original scale; for example, scale 0.5 gives a 186 px square.
				int glassSize = (int) (372 * sceneData.getScaleFromOriginal());
				Bitmap glassimg = Bitmap.createBitmap(glassSize, glassSize, Bitmap.Config.ARGB_8888);
				Canvas canvas = new Canvas(glassimg);
				// Only the alpha of this circle matters. It later serves as the DST_IN mask that
				// crops the magnified view to a disc.
				canvas.drawCircle(glassimg.getWidth()/2, glassimg.getHeight()/2, glassimg.getWidth()/2, new Paint());
				this.loupe = new Loupe(loupeimg, glassimg);
			} catch (IOException e) {
				// If loading fails, loupe stays null, so every touch goes unhandled and nothing is
				// magnified.
				e.printStackTrace();
			}
		}

		this.animals = this.sceneData.getAnimals();
		this.background = this.sceneData.getBackground();
		this.backgroundPosY = this.sceneData.getBackgroundPosY();
		
		initDrawThread();
		// Reset after the new thread starts, so the new scene can be cleared exactly once again.
		this.canClearExec = true;
		this.isCleared = false;
	}
	
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		boolean handled = false;
		
		// Without a loupe this returns false for every event.
		if (this.loupe != null) {
			float x = event.getX();
			float y = event.getY();
			switch (event.getActionMasked()) {
			// when tapped
			case MotionEvent.ACTION_DOWN:
				// A new touch only opens the loupe while the scene is not cleared. MOVE still
				// repositions it.
				if (canClearExec && !isCleared) {
					loupe.setPos(x, y);
					this.isTouched = true;
					handled = true;
				}
				break;
			case MotionEvent.ACTION_MOVE:
				loupe.setPos(x, y);
				handled = true;
				break;
			case MotionEvent.ACTION_UP:
			// Lifting any extra finger also hides the loupe.
			case MotionEvent.ACTION_POINTER_UP:
			case MotionEvent.ACTION_CANCEL:
				this.isTouched = false;
				handled = true;
				break;
			default:
				handled = super.onTouchEvent(event);
				break;
			}
		}
		
		return handled;
	}
	
	public void initDrawThread() {
		/** 描画スレッドを開始 */
		finishDrawThread();

		if (this.dThread == null) {
			// The old thread was stopped through its own runnable flag, so turning the shared flag
			// back on does not revive it.
			shouldRunning = true;
			dThread = new DrawThread();
			dThread.start();
		} else {
			Log.e("initScene", "dThread != null || !dThread.isInterrupted()");
		}
	}
	
	public void finishDrawThread() {
		// kill() only clears the thread's flag, so join() waits for a frame already in progress
		// to complete.
		shouldRunning = false;
		if (dThread != null) {
			dThread.kill();
			try {
				dThread.join();
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
			dThread = null;
		} else {
			System.out.println("dThread has already killded");
		}


	}
	
	public void setSceneData(SceneData newSceneData) {
		// recycle the previous scene data before replacing it
		if (this.sceneData != null) {
			this.sceneData.recycle();
		}
		this.sceneData = newSceneData;
	}
	
	// scene-clear when all the animals are found(cover on the screen)
	private void clearCheck() {
		// An empty animals array counts as cleared at once.
		for (int i=0; i<this.animals.length; i++) {
			if (!this.animals[i].isFound()) {
				return;
			}
		}
		
		this.isCleared = true;
	}
	
	/**
	 * Called by the draw thread every frame while cleared. It waits until no animal sound is still
	 * playing.
	 */
	private void clear() {
		// check canClearExec flag for not calling twice or more
		if (canClearExec && isCleared) {
			for (int i=0; i<this.animals.length; i++) {
				if (this.animals[i].isSoundPlaying()) {
					return;
				}
			}

			// Cleared before posting, so later frames cannot post clearScene() a second time.
			canClearExec = false;
			aniScoActivity.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					aniScoActivity.clearScene();
				}
			});
		}
	}
	
	/**
	 * call when user shake the phone
	 */
	public void shake() {
		// if already cleared, don't call this method.
		if (isCleared || this.animals == null) {
			return;
		}

		int soundedNum = 0;

		// The random direction gives animals at both ends of the array the same chance to sound.
		if (Math.random() > 0.5) {
			for (int i=0; i<this.animals.length; i++) {
				if (!this.animals[i].isFound()) {
					boolean soundSuccess = this.animals[i].playSound();
					if (soundSuccess) {
						soundedNum++;
						// Stop chance after each sound is 0.7, then 0.4, then 0.1. From the fourth
						// sound on it never stops early.
						if (Math.random() > soundedNum*0.3) { // control the number of playing sound
							return;
						}
					}
				}
			}
		} else {
			for (int i=this.animals.length-1; i >= 0; i--) {
				if (!this.animals[i].isFound()) {
					if (this.animals[i].playSound()) {
						soundedNum++;
						if (Math.random() > soundedNum*0.3) {
							return;
						}
					}
				}
			}	
		}
	}
	
	public void finish() {
		finishDrawThread();
		setSceneData(null);
	}
	
	public void onDestroy() {
		finish();
		
		// The loupe outlives scenes and is freed only here.
		if (this.loupe != null) {
			loupe.recycle();
		}
	}
	
	/**
	 * DrawThread calls this method.
	 */
	class Loupe {
		/**
		 * Top-left corner of the glass in view coordinates.
		 */
		private float x, y;
		private Bitmap glassimgUp; /** 上層となるガラスの画像（背景に色を塗ってある） */
		private Bitmap loupeimg;
		private Bitmap glassimgBottom; /** 下層となるガラスの画像（動物の画像を描く） */
		private Canvas glassimgBCanv; /** 下層画像の編集に必要 */
		private Bitmap glassimgOri; /** 透明なガラスの画像 */
		private Paint pglass = new Paint();
		private Paint panti = new Paint();
		private Matrix backgroundMat = new Matrix();
		private Matrix animalMat = new Matrix();
		private float loupePosXDif = 20;
		private float loupePosYDif = 20;
		private float glassimgOriHalfSize = 1;
		private float leftAdding, rightAdding, topAdding, bottomAdding;

		public Loupe(Bitmap loupeImage, Bitmap glassImage) {
			glassimgOri = glassImage;
			glassimgOriHalfSize = glassimgOri.getWidth() / 2f;
			loupeimg = loupeImage;
			// The centre band covers 40%–60% of the glass. A 186 px glass spans 74.4 to 111.6 px.
			leftAdding = glassimgOri.getWidth() * 0.4f;
			rightAdding = glassimgOri.getWidth() * 0.6f;
			topAdding = glassimgOri.getHeight() * 0.4f;
			bottomAdding = glassimgOri.getHeight() * 0.6f;
			
			// 上層となる拡大鏡画像に色をつけて作成(背景に色を塗る）
			glassimgUp = Bitmap.createBitmap(glassimgOri);
			Canvas tempCanvas = new Canvas(glassimgUp);
			// SRC_IN keeps the circle's alpha, so only the disc is tinted and the outside stays
			// transparent.
			tempCanvas.drawColor(0x55FFFFFF, PorterDuff.Mode.SRC_IN);

			glassimgBottom = Bitmap.createBitmap(glassimgOri.getWidth(), glassimgOri.getHeight(), Bitmap.Config.ARGB_8888);
			glassimgBCanv = new Canvas(glassimgBottom);
			// 40 px at original scale, offset so the loupe frame lines up with the glass.
			loupePosXDif = sceneData.getScaleFromOriginal() * 40;
			loupePosYDif = sceneData.getScaleFromOriginal() * 40;

			// DST_IN keeps the destination only where the mask is opaque.
			this.pglass.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_IN));
			this.panti.setFilterBitmap(true);
			this.panti.setAntiAlias(true);
			this.panti.setDither(true);
		}

		/**
		 * 透明な画像と、色の付いた画像を重ねる
		 */
		private void drawImgs(Canvas canvas) {
			// Rounded up to whole pixels before both drawing and the centre test.
			float lx = (float) Math.ceil(this.x);
			float ly = (float) Math.ceil(this.y);

			// set animals
			drawAnimalOnImgBottom(animals, lx, ly);

			// set canvas next to touched-side
			canvas.drawBitmap(glassimgBottom, lx, ly, panti);
			canvas.drawBitmap(loupeimg, lx-this.loupePosXDif, ly-this.loupePosYDif, null);
		}

		/**
		 * 下層bitmapの生成
		 * @param animalArray
		 * @param lx
		 * @param ly
		 */
		private void drawAnimalOnImgBottom(Animal[] animalArray, float lx, float ly){
			Canvas c = glassimgBCanv;
			// SRC with a transparent colour wipes the bitmap. The default SRC_OVER would leave the
			// previous frame in place.
			c.drawColor(Color.TRANSPARENT, PorterDuff.Mode.SRC); // ガラスの部分を透明にする（アンチエイリアス部分の残像？を消す）

			// set background
			backgroundMat.setScale(2, 2);
			backgroundMat.preTranslate(-lx, backgroundPosY-ly);
			backgroundMat.postTranslate(
					-glassimgOri.getWidth() / 2f,
					-glassimgOri.getHeight() / 2f);
			c.drawBitmap(background, backgroundMat, null);

			// draw enlarged showing animals and check whether they are near the center of the glass
			int gleft = (int)(leftAdding+lx);
			int gright = (int)(rightAdding+lx);
			int gtop = (int)(topAdding+ly);
			int gbottom = (int)(bottomAdding+ly);
			for (Animal ani : animalArray) {
				if (ani != null && ani.isShowing()) {
					// Resets the matrix. Only the offset from the glass is doubled, matching the
					// 2x background; the matrix applies no scale.
					animalMat.setScale(1, 1);
					animalMat.preTranslate((ani.getX()-lx)*2, (ani.getY()-ly)*2);
					animalMat.postTranslate(
							-ani.getImage().getWidth() / 2f,
							-ani.getImage().getHeight() / 2f);
					animalMat.postTranslate(
							-glassimgOri.getWidth() / 2f,
							-glassimgOri.getHeight() / 2f);
					
					ani.drawImageWithinGlass(c, animalMat);

					// animal is near the center of the glass
					if (ani.getX() > gleft
							&& ani.getX() < gright
							&& ani.getY() > gtop
							&& ani.getY() < gbottom) {
						// Evaluated before found(), so the animal that completes the scene sees
						// isCleared already true.
						clearCheck();
						// when cleaned(good), animal.found() executed only final message
						if (!isCleared || ani.isSoundPlaying()) {
							ani.found(aniScoActivity);	
						}
					} else {
						ani.notFound();
					}
				}
			}

			// mask with the glass shape, drawn last
			c.drawBitmap(glassimgOri, 0, 0, this.pglass);
		}

		/** set glass's posision (coordinate is top-left) */
		public void setPos(float ax, float ay) {
			// Places the glass above and to the left of the finger. With a 186 px glass and offset
			// 20, a touch at (300,500) gives (94,274).
			this.x = ax - glassimgOri.getWidth() - loupePosXDif;
			this.y = ay - glassimgOri.getHeight() - loupePosYDif*2;
		}

		public float getX() {
			return this.x;
		}

		public float getY() {
			return this.y;
		}

		public float getGlassimgOriHalfSize() {
			return glassimgOriHalfSize;
		}
		
		/**
		 * The bitmaps are unusable afterwards, so the loupe must not be drawn again.
		 */
		public void recycle() {
			loupeimg.recycle();
			glassimgUp.recycle();
			glassimgBottom.recycle();
			glassimgOri.recycle();
		}
	}

	/**
	 * View描画用スレッド
	 */
	class DrawThread extends Thread {
		/**
		 * 50 ms per frame, about 20 frames per second. The same value is passed to animals as
		 * elapsed time.
		 */
		private final long sleeptime = 1000 / 20; /** 画面更新周期 */
		private boolean runnable = true;

		public void kill() {
			this.runnable = false;
		}

		@Override
		public void run() {
			// Stops when either the shared flag or this thread's own flag is cleared.
			while (shouldRunning) {

				if(!this.runnable){
					break;
				}

				Canvas canvas = null;
				try {

					long startTime = System.currentTimeMillis();
					
					// Null while the surface is unavailable. The frame is skipped but the loop
					// still sleeps.
					canvas = getHolder().lockCanvas();
					
					if (canvas != null) {
						canvas.drawColor(Color.GRAY);

						// background
						if (background != null && !background.isRecycled()) {
							canvas.drawBitmap(background, 0, backgroundPosY, null);
						}

						// update hiding state of animals
						// draw animal's lightbulb
						if (animals != null) {
							int acount = animals.length;
							for (int i = 0; i < acount; i++) {
								if (animals[i] != null) {
									animals[i].hideCheck(sleeptime, loupe, isTouched);
									animals[i].drawLightBulb(canvas);
								}
							}
						}

						// draw inside-of-the-glass
						if (isTouched) loupe.drawImgs(canvas);


						// draw good
						if (animals != null) {
							int acount = animals.length;
							for (int i = 0; i < acount; i++) {
								if (animals[i] != null) {
									animals[i].drawGood(canvas, sleeptime);
								}
							}
						}
						
						// finish the scene, when cleared
						if (isCleared) {
							// Called every frame while cleared. clear() itself ensures
							// clearScene() is posted once.
							clear();
						}

						// 描画
						getHolder().unlockCanvasAndPost(canvas);
						canvas = null;
					}


					// 時間調整
					long endTime = System.currentTimeMillis();
					long renderTime = endTime - startTime;
					long sleepingTime = sleeptime - renderTime;
					// At least 2 ms sleep even when drawing overran. For example, 70 ms of
					// rendering gives 2 ms, not -20 ms.
					if (sleepingTime < 2) {
						sleepingTime = 2;
					}

					Thread.sleep(sleepingTime);
				} catch (InterruptedException e) {
					break;
				}

				if (isInterrupted()) {
					if (canvas != null) {
						Log.w("run", "canvas != null" + " getHolder().unlockCanvasAndPost(canvas)");
						getHolder().unlockCanvasAndPost(canvas);
					}
					break;
				}
			}
		}
	}

}
