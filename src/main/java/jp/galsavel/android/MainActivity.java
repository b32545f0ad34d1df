/*
 * Entry screen. It inflates the main layout and lets a tap on its image switch between grayscale
 * and full colour. onClickGlassActivity, a click handler that takes a View, starts AniScoActivity.
 */
package jp.galsavel.android;

import android.app.Activity;
import android.content.Intent;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import jp.dalrerio.scope.android.R;

public class MainActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.act_main);

		final ImageView imgview = findViewById(R.id.imgview);
		imgview.setOnClickListener(new View.OnClickListener() {
			private ColorMatrix cm = new ColorMatrix();
			
			boolean isColored = true;
			@Override
			public void onClick(View v) {
				// isColored holds the state shown before this tap. The single ColorMatrix is
				// overwritten with saturation 0 (gray) or 1 (identity), and a new filter is built
				// from it on every tap.
				if (isColored) {
					cm.setSaturation(0);
				} else {
					cm.setSaturation(1);					
				}
				
				isColored = !isColored;
				
				ColorMatrixColorFilter filter = new ColorMatrixColorFilter(cm);
				imgview.setColorFilter(filter);
	            imgview.invalidate();
			}

		});
	}

	public void onClickGlassActivity(View v) {
		Intent intent = new Intent(getApplicationContext(), AniScoActivity.class);
		this.startActivity(intent);		
	}
}
