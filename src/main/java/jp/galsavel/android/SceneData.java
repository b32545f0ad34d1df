/*
 * Holds one scene's loaded state: the background bitmap and its screen offset, the Animal array,
 * and the scale from the original asset pixels. A loader fills these through the setters. Index
 * and name are fixed at construction, and recycle() frees the bitmaps so the object can be filled
 * again.
 */
package jp.galsavel.android;

import android.graphics.Bitmap;

/**
 * Scene-Data, which has animal-data and image-data(back-ground, animal-image needed scene).
 *
 */
public class SceneData {

	private Bitmap background;
	private float backgroundPosX, backgroundPosY;
	private Animal[] animals;
	private String sceneName;
	private int index;
	private float scaleFromOriginal = 1;

	/**
	 *
	 * @param index
	 * @param sceneName
	 */
	public SceneData(int index, String sceneName) {
		this.index = index;
		this.sceneName = sceneName;
	}

	public String getSceneName() {
		return this.sceneName;
	}

	public Bitmap getBackground() {
		return background;
	}

	public void setBackground(Bitmap background) {
		// Setting a new background recycles the old bitmap, so nothing else may keep drawing the
		// old one.
		if (this.background != null) {
			this.background.recycle();
		}
		this.background = background;
	}

	public Animal[] getAnimals() {
		return animals;
	}
	
	public void setAnimals(Animal[] animals) {
		this.animals = animals;
	}

	public void setScaleFromOriginal(float scaleFromOriginal) {
		this.scaleFromOriginal = scaleFromOriginal;
	}

	public float getScaleFromOriginal() {
		return this.scaleFromOriginal;
	}

	public int getIndex() {
		return index;
	}

	public void setBackgroundPos(float x, float y) {
		this.backgroundPosX = x;
		this.backgroundPosY = y;
	}

	public float getBackgroundPosY() {
		return this.backgroundPosY;
	}

	/**
	 * recycle and set null all image bitmap field
	 */
	public void recycle() {
		// Nulling after recycling makes a second call do nothing. The animals array itself is
		// kept, with null slots of the same length.
		if (this.background != null && !this.background.isRecycled()) {
			this.background.recycle();
			this.background = null;
		}
		
		if (this.animals != null) {
			for (int i=0; i<this.animals.length; i++) {
				if (this.animals[i] != null) {
					this.animals[i].recycle();
					this.animals[i] = null;
				}
			}
		}
	}

	/**
	 * アニマル画像の情報を持たない、ルームデータのクローンを作成する
	 * @return アニマル画像の情報を持たない、ルームデータのクローン
	 */
	public SceneData cloneUnloaded() {
		// Only index and name carry over. The copy has no bitmaps or animals, a zero position and
		// a scale of 1.
		return new SceneData(this.index, this.sceneName);
	}
}
