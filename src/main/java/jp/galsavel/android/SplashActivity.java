/*
 * Shows the launch screen. onCreate lays a WebView with an app list (a phone or a tablet page) and
 * a banner strip over the splash layout, then sets up push notifications and records a launch
 * event. Real positions are computed once, on the first window-focus change, when view sizes are
 * known. The start button closes this activity and opens AniScoActivity, and Back ends the whole
 * process.
 */
package jp.galsavel.android;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.media.AudioManager;
import android.os.Bundle;
import android.os.Process;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.growthpush.GrowthPush;
import com.growthpush.model.Environment;

import jp.dalrerio.scope.android.R;

import net.nend.android.NendAdIconLayout;

public class SplashActivity extends Activity {

	/**
	 * Makes the layout pass in onWindowFocusChanged run only on the first focus change.
	 */
	private Boolean isInit = true;
	private WebView vWeb = null;
	private RelativeLayout vLogo = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);

		Sound.init(getApplicationContext());
		// The hardware volume keys then change the music stream that the game audio uses.
		setVolumeControlStream(AudioManager.STREAM_MUSIC);

		setContentView(R.layout.splash);  

		FrameLayout vRoot = this.findViewById(R.id.l_splash);

		// ウェブ
		vWeb = new WebView(this);
		vRoot.addView(vWeb);
		String url = "http://apps.example/apps_list_android_sp.html";
		if (Utils.IsTablet(this)) {
			url = "http://apps.example/apps_list_android_tb.html";
		}
		vWeb.loadUrl(url);

		// タイトルバナー
		Bitmap bmp = BitmapFactory.decodeResource(getResources(),  
				R.drawable.banner);
		vLogo = new RelativeLayout(this); 
		vLogo.setBackgroundColor(Color.argb(255, 210, 235, 183));
		ImageView imgview = new ImageView(this);  
		imgview.setImageBitmap(bmp);
		vLogo.addView(imgview);
		// The banner spans the full width and takes the bitmap's own height.
		vRoot.addView(vLogo, new ViewGroup.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT,  
				ViewGroup.LayoutParams.WRAP_CONTENT));

		// Initializes the push client and registers the device, then records the launch and sends
		// device tags.
		GrowthPush.getInstance().initialize(this, 0, "YOUR_GROWTHPUSH_CREDENTIAL", Environment.production, true).register("YOUR_GCM_SENDER_ID");
		GrowthPush.getInstance().trackEvent("Launch");

		GrowthPush.getInstance().setDeviceTags();

	}                                

	@Override
	public void onWindowFocusChanged(boolean hasFocus) {

		if(isInit){
			isInit = false; 

			FrameLayout vRoot = this.findViewById(R.id.l_splash);
			float nHeightWnd = vRoot.getHeight();
			float nWidthWnd = vRoot.getWidth();	
			float density = this.getResources().getDisplayMetrics().density;

			// ＨＥＬＰアイコンとＡＤボタンの位置調整
			NendAdIconLayout vAd = this.findViewById(R.id.l_nend_ad_icon);
			float nHeightIcon = 75 * density;
			// Worked example: with a 1280 px tall window, density 2 (icon 150 px) and a 100 px
			// banner, y = 640 + (640 − 150) / 7 × 2 − 100 = 680.
			float nYAd = (nHeightWnd / 2) + ((nHeightWnd / 2 - nHeightIcon) / 7 * 2)
					- vLogo.getHeight();
			float nXAd = (nWidthWnd / 2) + ((nWidthWnd / 2 - nHeightIcon * 3) / 2);
			vAd.setX(nXAd);
			vAd.setY(nYAd);

			// アプリ一覧の位置調整
			float heightDp = 76;
			if (Utils.IsTablet(this))
				heightDp = 110;
			// The web view's top sits heightDp dp above the window's bottom edge, so only that
			// strip is visible. On a phone at density 2 that strip is 152 px, which puts the top
			// at y = 1128 in a 1280 px window.
			vWeb.setLayoutParams(new FrameLayout.LayoutParams((int)nWidthWnd, (int)(nHeightWnd - (heightDp * density))));
			vWeb.setY(nHeightWnd - (heightDp * density));
			// The banner sits directly above the visible part of the web view.
			vLogo.setY(vWeb.getY() - vLogo.getHeight());  

			//スタートボタンの位置調整
			Button btn = this.findViewById(R.id.btn_start);
			float nBtnWidth = btn.getWidth();
			float nBtnHeight = btn.getHeight();
			float nRatioBtn = btn.getWidth() / btn.getHeight();
			float nYTitle = nHeightWnd / 2.3f;
			// The button's height fills the space from nYTitle down to the banner top, less a gap
			// of one twentieth of the window. With 1280 px, a 152 px strip and a 100 px banner:
			// 1280 − 152 − 100 − 556.5 − 64 = 407.5 px.
			float nHeightBtn = nHeightWnd - (heightDp * density)
					- vLogo.getHeight() - nYTitle - (nHeightWnd / 20);
			float nScale = nHeightBtn / nBtnHeight;
			// A top-left pivot makes the scale grow right and down from the X and Y set below, so
			// those values mark the scaled button's corner.
			btn.setPivotX(0);
			btn.setPivotY(0);

			btn.setScaleX(nScale);
			btn.setScaleY(nScale);
			float diffWidth = nWidthWnd / 2
					- (nBtnWidth * nScale);
			  // This centres the scaled button within the left half of the window.
			  btn.setX(diffWidth / 2);
			  btn.setY(nYTitle);
		} 
	}
	/**
	 * スタートボタン押下
	 * @param v
	 */
	public boolean startButtonHandler(View v) {
		// Finishing first keeps the splash screen off the back stack of the next activity.
		finish();
		
		Intent intent = new Intent();
		intent.setClass(this, AniScoActivity.class);
		startActivity(intent);
		
		return true;
	}
	
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Every touch reaching the activity itself is consumed.
		return true;
	}
	@Override
	 public boolean onKeyDown( int keyCode, KeyEvent event )
	 {
	  boolean ret = false;
	  // BACK キーが押されたとき
	  if( keyCode == KeyEvent.KEYCODE_BACK ) {
	   // プロセスを終了する。
	   Process.killProcess( Process.myPid() );
	   ret = true;
	  }
	  return ret;
	 }

	
	@Override
	protected void onDestroy(){
		super.onDestroy();
		
	}
}
