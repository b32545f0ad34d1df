/*
 * Image button bound to one SceneData. On click, and only when the activity's canSceneBtnClick()
 * is true, it passes that scene data to the activity and then calls onClickBtnMenu with a null
 * view.
 */
package jp.galsavel.android;

import android.view.View;

public class SceneBtn extends BtnImageView {
	
	private AniScoActivity aniScoActivity = null;
	private SceneData sceneData = null;

	/**
	 * @param aniScoActivity
	 * @param sceneData
	 */
	public SceneBtn(AniScoActivity aniScoActivity, SceneData sceneData) {
		super(aniScoActivity);
		this.aniScoActivity = aniScoActivity;
		this.sceneData = sceneData;

		this.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (SceneBtn.this.aniScoActivity.canSceneBtnClick()) {
					SceneBtn.this.aniScoActivity.initDrawViewWithUnloadedSceneData(SceneBtn.this.sceneData);
					SceneBtn.this.aniScoActivity.onClickBtnMenu(null);					
				}
			}
		});
	}
}
