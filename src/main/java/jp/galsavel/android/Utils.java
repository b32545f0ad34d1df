/*
 * Holds static helpers for the Android screen and media layers: tablet and screen-size checks,
 * dp-to-pixel conversion, inserts and lookups in the external images MediaStore, one shared
 * progress dialog shown or hidden by each call, and stream and bitmap conversions. The bitmap
 * helpers decode or scale an image to fit given width and height limits, where a limit of zero or
 * less means no limit. The helpers that return a new bitmap recycle their source, so callers must
 * not keep using it.
 */
package jp.galsavel.android;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.res.Configuration;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.graphics.Point;
import android.net.Uri;
import android.os.Build;
import android.provider.MediaStore;
import android.provider.MediaStore.Images.Media;
import android.util.DisplayMetrics;
import android.view.Display;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

public final class Utils {
	/**
	 * ご注意ください.
	 * 各クラスにこのインスタンスを常時生成しないでください.
	 * その場合にこの変数をnullクリアしてください.
	 */
	private static ProgressDialog progd;
	
	private Utils(){}
	
	
	/**
	 * タブレットか否かを示します.
	 * @param context コンテキスト.
	 * @return タブレットならばtrue。それ以外はfalse.
	 */
	public static boolean IsTablet(Context context) {
	 
        // スクリーンサイズがxlargeか判定
        boolean isLargeScreen =
            (context.getResources().getConfiguration().screenLayout
                       & Configuration.SCREENLAYOUT_SIZE_MASK)
                       == Configuration.SCREENLAYOUT_SIZE_XLARGE;
 
        // Only an xlarge screen layout in one of the listed density buckets counts as a tablet;
        // any other screen returns false.
        if (isLargeScreen) {
            DisplayMetrics metrics = context.getResources().getDisplayMetrics();
            if ((metrics.densityDpi == DisplayMetrics.DENSITY_DEFAULT)
                || (metrics.densityDpi == DisplayMetrics.DENSITY_HIGH)
                || (metrics.densityDpi == DisplayMetrics.DENSITY_MEDIUM)
                || (metrics.densityDpi == DisplayMetrics.DENSITY_TV)
                || (metrics.densityDpi == DisplayMetrics.DENSITY_XHIGH)) {
                return true;
            }
        }
        return false;
    }
	
	/**
	 * 
	 * @param context コンテキスト.
	 * @param dp dp単位サイズ.
	 * @return px単位のサイズ値.
	 */
	public static int convertDPtoPX(Context context, float dp){
		final float scale = context.getResources().getDisplayMetrics().density;
		// Adding 0.5 before truncating rounds to the nearest pixel: 11 dp at density 1.5 gives
		// 16.5 + 0.5 = 17 px.
		return (int) (dp * scale + 0.5f);
	}
	
	/**
	 * アンドロイドDBに画像パスを登録します.
	 * @param context
	 * @param imageTitle
	 * @param path
	 */
	public static void registAndroidDB(Context context, String imageTitle, String path) {
		ContentValues values = new ContentValues();
		ContentResolver contentResolver = context.getContentResolver();
		
		values.put(MediaStore.Images.Media.TITLE,imageTitle);
		values.put(MediaStore.Images.Media.MIME_TYPE, "image/jpeg");
		// The DATA column carries the given file path, so the row points at a file the caller has
		// already written.
		values.put(MediaStore.Images.Media.DATA, path);
		
		contentResolver.insert(Media.EXTERNAL_CONTENT_URI, values);
	}
	
	/**
	 * unirから絶対パスへ変換します.
	 * @param cont コンテキスト.
	 * @param uri
	 * @return
	 */
	public static String makeMediaPathFromUri(Context cont,Uri uri){
		// Uriから絶対ファイル名を求めるのは、瑣末な案件のため、デフォルト処理
		ContentResolver cr = cont.getContentResolver();
	    String[] columns = { MediaStore.Images.Media.DATA };    	    	    	    
	    Cursor c = cr.query(uri, columns, null, null, null);    
	    // The path comes from the DATA column of the first row the query returns.
	    c.moveToFirst();
	    String path = c.getString(0);
	    c.close();
	    return path;
	}
	
	/**
	 * カメラ画像の書き込み用uriを取得します.
	 * @param cont コンテキスト.
	 * @return
	 */
	public static Uri makeCameraImageJpgUri(Context cont, String filename){
		String title = filename;
		// A null name becomes the current epoch milliseconds plus ".jpg".
		if(filename == null)
			title = System.currentTimeMillis() + ".jpg";
		
		ContentValues values = new ContentValues();
		values.put(MediaStore.Images.Media.TITLE,title);
		values.put(MediaStore.Images.Media.MIME_TYPE, "image/jpeg");
		// Returns the content URI of the new empty row, which a camera intent can write the image
		// into.
		return cont.getContentResolver().insert(Media.EXTERNAL_CONTENT_URI, values);
	}

	/**
	 * 最新登録画像のuriを取得します.
	 * @param cont コンテキスト.
	 * @return
	 */
	public static Uri makeLatestRegistedCameraImageUri(Context cont){	
		
		ContentResolver cr = cont.getContentResolver();
	    Cursor c = Media.query(cr,Media.EXTERNAL_CONTENT_URI,
	        null, null, Media.DATE_TAKEN + " DESC");
	    c.moveToFirst();
	    //DATE_TAKENと紐付いたImages.Media._IDを取得
	    String id = c.getString(c.getColumnIndexOrThrow(Media._ID));
	    c.close();
	    //IDを付けたContentsのURIを作成
	    Uri uri = Uri.withAppendedPath(Media.EXTERNAL_CONTENT_URI, String.valueOf(id));

	    return uri;
	}

	
	/**
	 * 汎用プログレスダイアログの制御を行います.
	 * このクラスは何度も生成しないように心がけてください.
	 * @param cont
	 * @param titleProgd
	 * @param messageProgd
	 * @return trueならば汎用プログレスダイアログが見せられ、falseならば隠します.
	 */
	public static boolean switchProgd(Context cont, String titleProgd, String messageProgd){
		
		// Acts as a toggle: a hidden dialog is shown and true is returned, and a showing dialog is
		// dismissed and false is returned.
		if(progd == null)progd = new ProgressDialog(cont);					
		if(!progd.isShowing()){
			// A null title or message leaves the text from an earlier call in place.
			if(titleProgd != null)progd.setTitle(titleProgd);	
			if(messageProgd != null)progd.setMessage(messageProgd);
			progd.setIndeterminate(false);
			progd.setCancelable(false);
			progd.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
			progd.setProgressStyle(ProgressDialog.STYLE_SPINNER);
			progd.show();
		}else{
			progd.dismiss();
			return false;
		}
		return true;
	}
	
	/**
	 * InputStreamからbyte配列を取得します.
	 * @param is InputStream.
	 * @return byte配列.
	 */
	public static byte[] cvtInputStream2ByteArray(InputStream is){
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		byte reads[] = new byte[512];
		
		try{
			int count = 0;
			// Reads in 512-byte chunks until end of stream. The input stream is not closed here,
			// so the caller still owns it.
			while( (count = is.read(reads, 0, reads.length)) != -1){
				baos.write(reads, 0, count);
			}
			baos.flush();
			reads = baos.toByteArray();
			baos.close();	
		}catch(IOException e){
			e.printStackTrace();
			// Any read error gives null rather than a partial array.
			reads = null;
		}
		
		return reads;
	}
	
	/**
	 * byte配列から指定した範囲で縮小されたBitmapを生成します.
	 * @param data byte配列.
	 * @param width_limit 幅制限値.
	 * @param height_limit 高さ制限値.
	 * @param doScaleUp 拡大許可モード.trueならば拡大されます.
	 * @return 作成したBitmap. ばぐったばあいにはnullを返します.
	 */
	public static Bitmap createBitmapWithinSpecificSize(byte data[],int width_limit,int height_limit, boolean doScaleUp){
		
		BitmapFactory.Options opts = new  BitmapFactory.Options();            
		opts.inJustDecodeBounds = true;
		// 縦横比を維持したファイルサイズの画像を取得するためにフラグを策定します。
		BitmapFactory.decodeStream(new ByteArrayInputStream(data), null, opts);
		// Bounds-only decoding fills outWidth and outHeight without allocating pixels. The integer
		// quotients then give the larger per-side reduction factor: a 4000×3000 image with
		// 1000×1000 limits gives max(4, 3) = 4.
		int scale = 1;
		// opts.outWidthとheightに格納される。  
		if(width_limit > 0)
			scale = opts.outWidth / width_limit;//縮小比率
		if(height_limit > 0)
			scale = Math.max(opts.outHeight / height_limit, scale);
		try {
			scale = (scale < 1) ? 1 : scale;
			opts.inSampleSize = scale;
			opts.inJustDecodeBounds = false;
			
			ByteArrayInputStream bais = new ByteArrayInputStream(data);
			Bitmap exactBm = BitmapFactory.decodeStream(bais, null, opts);
			bais.close();
			if (exactBm == null) return null;
			
			// 必要ならば拡大縮小されます。
			if(doScaleUp || (width_limit > 0 && width_limit <= exactBm.getWidth()) || (height_limit > 0 && height_limit <= exactBm.getHeight())){
				Matrix mat = new Matrix();  
				float mscale = 1,mscaleW = 1,mscaleH = 1;
				if(width_limit > 0) mscaleW = (float)width_limit / exactBm.getWidth();
				if(height_limit > 0) mscaleH = (float)height_limit / exactBm.getHeight();
				
				// With a zero height limit these float divisions give Infinity or NaN rather than
				// throwing, and the test below then picks the width scale through its height_limit
				// <= 0 branch.
				float ratio = ((float)width_limit/height_limit);				//万が一の０除算保護
				float ratioSrc = ((float)exactBm.getWidth()/exactBm.getHeight());	//万が一の０除算保護
				
				// A source wider than the limit box is fitted by width and a taller one by height.
				// 1000×750 in 1000×1000 has ratios 1.33 >= 1, so it keeps mscaleW = 1.0.
				if(width_limit > 0 && (ratioSrc >= ratio || height_limit <= 0))
					mscale = mscaleW;
				else if(height_limit > 0)
					mscale = mscaleH;
			
				mat.setScale(mscale, mscale);   
				exactBm = Bitmap.createBitmap(exactBm, 0, 0, exactBm.getWidth(), exactBm.getHeight(),mat, true);
			}else{
				System.out.println("image-w, h: " + exactBm.getWidth() + ", " + exactBm.getHeight());
			}
			return exactBm;
	
		} catch (IOException e) {
			e.printStackTrace();
			return null;
		} catch (OutOfMemoryError e){
			// Running out of memory while decoding or scaling also ends in a null result.
			e.printStackTrace();
		}
		return null;
	}
	
	/**
	 * 指定した範囲に縮小されたBitmapを生成します.
	 * @param src 変換もとのBitmap.
	 * @param width_limit 幅制限値.
	 * @param height_limit 高さ制限値.
	 * @param doScaleUp 拡大許可モード.trueならば拡大されます.
	 * @return 作成したBitmap.
	 */
	public static Bitmap cvtBitmapWithinSpecificSize(Bitmap src,int width_limit,int height_limit, boolean doScaleUp){
		int sw = src.getWidth();
		int sh = src.getHeight();
	
			// The same bitmap comes back, not recycled, when it already fits and scaling up is
			// off.
			if((width_limit <= 0 || sw <= width_limit) && (height_limit <= 0 || sh <= height_limit) && !doScaleUp)
				return src;
			
			float scale = 1;
			if(width_limit > 0)
				scale = (float)width_limit / sw;
			if(height_limit > 0)
				scale =  Math.min((float)height_limit / sh,scale);
			Matrix mat = new Matrix();   
			mat.setScale(scale, scale);   
			Bitmap rbm = Bitmap.createBitmap(src, 0, 0, sw, sh,mat, false);
			// The source is recycled only when a new bitmap was made, and callers must switch to
			// the returned one.
			if (rbm != src) src.recycle();
			return rbm;
	}
	
	/**
	 * 拡大縮小Bitmapを生成します.
	 * @param src 変換元のBitmap.
	 * @param scale 拡大縮小率.
	 * @return 変換後のBitmap.
	 */
	public static Bitmap cvtScaledBitmap(Bitmap src,float scale){
		// Each side is rounded to the nearest pixel, and the source is recycled afterwards unless it
		// comes back itself (scale 1).
		Bitmap re = Bitmap.createScaledBitmap(
				src, 
				(int)(src.getWidth() * scale + 0.5f),
				(int)(src.getHeight() * scale + 0.5f), 
				false);
		// Example: 101×50 at 0.5 gives (int)(51.0) = 51 by (int)(25.5) = 25.
		if (re != src) src.recycle();
		return re;
	}
	
	/**
	 * 画面サイズを返します。APIレベルの違いを考慮しています。
	 * @param act
	 * @return 画面サイズ
	 */
	@SuppressLint("NewApi")
	public static Point getScreenSize(Activity act){
		Display display = act.getWindowManager().getDefaultDisplay();
		int version = Build.VERSION.SDK_INT;
		Point screenSize = new Point();
		
		// API 13 and later use getSize, and older versions fall back to the display's width and
		// height getters.
		if(version >= Build.VERSION_CODES.HONEYCOMB_MR2){
			display.getSize(screenSize);
		}else{
			screenSize.x = display.getWidth();
			screenSize.y = display.getHeight();
		}
		
		return screenSize;
		
	}
}
