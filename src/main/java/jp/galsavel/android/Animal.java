/*
 * Holds one animal of a scene: its frames, which cycle on a fixed period, the voice it plays when
 * found, and its icon in the animal bar, which turns from gray to colour the first time it is
 * found. DrawView calls hideCheck every frame with the elapsed time; a secret animal then ducks
 * for a fixed time when the glass enters a square zone around it. found and notFound are called
 * while the animal is or isn't in the middle of the glass; found plays the voice once per entry
 * and marks the animal found once. The zone size is a static shared by all animals, so
 * calcResizedGlassDistancePixel must run before setPos.
 */
package jp.galsavel.android;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.media.MediaPlayer;

/**
 * One animal of a scene: its animation frames, its voice, its icon in the animal bar and its
 * hiding and finding state. Positions are screen pixels of the animal's centre.
 */
public class Animal {

	/** distance from the animal, in original background pixels, at which a secret animal ducks */
	private static final float GLASS_DISTANCE_ORIGINAL = 300;
	/** screen pixels of GLASS_DISTANCE_ORIGINAL for the current scene, set by calcResizedGlassDistancePixel */
	private static float glassDistancePixel = GLASS_DISTANCE_ORIGINAL;
	/**
	 * Each animation frame lasts this many ms.
	 */
	private static final long FRAME_TIME = 300;
	/**
	 * A ducked animal stays hidden for this many ms.
	 */
	private static final long HIDE_TIME = 2000;
	/**
	 * "Good!" is drawn for this many ms after the animal is first found.
	 */
	private static final long GOOD_TIME = 1500;

	private String id;
	private Bitmap[] images;
	private String soundfilename;
	private MediaPlayer sound = null;
	private Bitmap iconColored, iconGray;
	private ImageViewWithGray animalIcon = null;
	private float scale = 1;

	private float x, y;
	private float hideLeft, hideRight, hideTop, hideBottom;
	private boolean isHideCharactor = false;
	private boolean isShowing = true;
	private boolean isGlassInZone = false;
	private long hiddenTime = 0;
	private long animTime = 0;
	private int frame = 0;

	private boolean isFound = false;
	/**
	 * True while the animal stays in the middle of the glass; it keeps the voice from repeating on
	 * every frame.
	 */
	private boolean isInCenter = false;
	private long goodTime = 0;
	private Paint bulbPaint = new Paint();
	private Paint goodPaint = new Paint();

	public Animal(String id, Bitmap[] images, String soundfilename, Bitmap iconColored, Bitmap iconGray) {
		this.id = id;
		this.images = images;
		this.soundfilename = soundfilename;
		this.iconColored = iconColored;
		this.iconGray = iconGray;
	}

	/**
	 * must be called before setPos()
	 * @param scale scale of the scene from its original background
	 */
	public static void calcResizedGlassDistancePixel(float scale) {
		// For example, a scale of 0.5 gives a zone reaching 150 screen pixels from the centre in
		// each direction.
		glassDistancePixel = GLASS_DISTANCE_ORIGINAL * scale;
	}

	/** set the centre of the animal on the screen, and the zone where the glass makes it duck */
	public void setPos(float x, float y) {
		this.x = x;
		this.y = y;
		// The zone is a square, not a circle. With a distance of 150 and the centre at (400, 300),
		// the glass must be strictly between x 250 and 550 and y 150 and 450.
		this.hideLeft = x - glassDistancePixel;
		this.hideRight = x + glassDistancePixel;
		this.hideTop = y - glassDistancePixel;
		this.hideBottom = y + glassDistancePixel;
	}

	public float getX() {
		return x;
	}

	public float getY() {
		return y;
	}

	public void setHideCharactor(boolean isHideCharactor) {
		this.isHideCharactor = isHideCharactor;
	}

	public String getSoundfilename() {
		return soundfilename;
	}

	public void setSound(MediaPlayer sound) {
		this.sound = sound;
	}

	public void initAnimalIcon(Context context, float scale) {
		this.scale = scale;
		this.animalIcon = new ImageViewWithGray(context, iconColored, iconGray);
		// Every icon starts gray; found turns it to colour.
		this.animalIcon.setSaturation(false);
		this.bulbPaint.setColor(Color.YELLOW);
		this.bulbPaint.setAntiAlias(true);
		this.goodPaint.setColor(Color.RED);
		this.goodPaint.setAntiAlias(true);
		this.goodPaint.setFakeBoldText(true);
		this.goodPaint.setTextAlign(Paint.Align.CENTER);
		// The text size follows the scene scale: at a scale of 0.5 it is 50 pixels.
		this.goodPaint.setTextSize(100 * scale);
	}

	public ImageViewWithGray getAnimalIcon() {
		return animalIcon;
	}

	/**
	 * Called every frame: animates, and hides a secret animal while the glass comes near.
	 * @param elapsedTime ms since the last frame
	 * @param loupe null when the loupe could not be made
	 * @param isTouched
	 */
	public void hideCheck(long elapsedTime, DrawView.Loupe loupe, boolean isTouched) {
		animTime += elapsedTime;
		// The frame comes from the total time, not a counter. With 3 frames, 1000 ms gives 1000 /
		// 300 = 3, and 3 % 3 = 0, the first frame again.
		frame = (int) ((animTime / FRAME_TIME) % images.length);

		if (!isHideCharactor) {
			return;
		}
		boolean inZone = false;
		if (isTouched && loupe != null) {
			// The glass point tested against the zone is the loupe's position plus the glass
			// image's half size.
			float gx = loupe.getX() + loupe.getGlassimgOriHalfSize();
			float gy = loupe.getY() + loupe.getGlassimgOriHalfSize();
			inZone = gx > hideLeft && gx < hideRight && gy > hideTop && gy < hideBottom;
		}
		if (isShowing) {
			// ducks only when the glass comes into the zone, not while it stays there
			if (inZone && !isGlassInZone) {
				isShowing = false;
				hiddenTime = 0;
			}
		} else {
			// While hidden the timer runs whether the glass stays or not; at 2000 ms the animal
			// shows again.
			hiddenTime += elapsedTime;
			if (hiddenTime >= HIDE_TIME) {
				isShowing = true;
			}
		}
		// Updated on every call, hidden or not, so a glass that is still in the zone when the
		// animal shows again does not make it duck a second time.
		isGlassInZone = inZone;
	}

	public boolean isShowing() {
		return isShowing;
	}

	public Bitmap getImage() {
		return images[frame];
	}

	public void drawImageWithinGlass(Canvas canvas, Matrix matrix) {
		canvas.drawBitmap(getImage(), matrix, null);
	}

	/**
	 * Called from the draw thread while the animal is in the middle of the glass.
	 */
	public void found(AniScoActivity activity) {
		if (!isInCenter) {
			// The voice plays once each time the animal enters the middle; notFound resets this,
			// so leaving and coming back plays it again.
			isInCenter = true;
			playSound();
		}
		if (!isFound) {
			isFound = true;
			goodTime = GOOD_TIME;
			// found runs on the draw thread, so the icon change is posted to the UI thread.
			activity.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					animalIcon.setSaturation(true);
				}
			});
		}
	}

	public void notFound() {
		isInCenter = false;
	}

	public boolean isFound() {
		return isFound;
	}

	public boolean playSound() {
		return Sound.playAnimalSound(sound);
	}

	public boolean isSoundPlaying() {
		try {
			// A null player means no sound is set, and the answer is false.
			return sound != null && sound.isPlaying();
		} catch (IllegalStateException e) {
			// released by Sound when the next scene was loaded
			return false;
		}
	}

	/** a light bulb at the animal's place while its voice plays */
	public void drawLightBulb(Canvas canvas) {
		if (isSoundPlaying()) {
			canvas.drawCircle(x, y, 30 * scale, bulbPaint);
		}
	}

	public void drawGood(Canvas canvas, long elapsedTime) {
		if (goodTime > 0) {
			// The countdown uses each frame's elapsed time: at 16 ms a frame, 1500 ms lasts about
			// 94 frames.
			goodTime -= elapsedTime;
			canvas.drawText("Good!", x, y, goodPaint);
		}
	}

	/**
	 * recycles the frames and the icons. The sound player is released by Sound.
	 */
	public void recycle() {
		// After this the frames and icons cannot be drawn, so the animal must not be drawn again.
		for (Bitmap image : images) {
			image.recycle();
		}
		iconColored.recycle();
		iconGray.recycle();
	}
}
