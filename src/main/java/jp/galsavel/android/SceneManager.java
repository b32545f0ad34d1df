/*
 * Builds scene data from assets. makeSceneBtns creates one SceneData and one SceneBtn for each of
 * the three fixed scene names and keeps the array for getSceneDataOriginal. loadSceneData fills a
 * given SceneData from its folder in this order: parse the XML, load the BGM, decode the
 * background and fit it to screen width aligned to the bottom, create each Animal from its frames
 * and icons with screen positions, then load the animal sounds. Any caught failure recycles the
 * scene and returns false.
 */
package jp.galsavel.android;

import android.content.Context;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Point;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;

public final class SceneManager {
	
	private static SceneData[] sceneDataOriginal = null;
	private static final String[] sceneNames = {"room", "kitchen", "village"};

	private SceneManager () {
		// not instantiable
	}

	/**
	 * load scene-background & animal-image & resize(within screen-Size) & set pos
	 *
	 * @param context
	 * @param screenSize
	 * @return succeed(true) or fail(false)
	 */
	public static boolean loadSceneData(SceneData sceneData, Context context, Point screenSize) {
		AssetManager assets = context.getAssets();

		boolean status;
		// For scene "room", assets are read from "room/", starting with "room/room.xml".
		String folderPathWithSep = sceneData.getSceneName() + File.separator;

		try {		
			// read xml file
			DocumentBuilderFactory dbFactory = DocumentBuilderFactory.newInstance();
			DocumentBuilder builder = dbFactory.newDocumentBuilder();
			InputStream is =
					assets.open(folderPathWithSep + sceneData.getSceneName() + ".xml");
			Document doc = builder.parse(is);
			is.close();
			
			// Merges adjacent text nodes so that getTextContent returns whole values.
			doc.getDocumentElement().normalize();
			
			// 3.BGMをロード
			String bgmPath = doc.getElementsByTagName("bgm").item(0).getTextContent();
			Sound.loadSceneBGM(context, sceneData, bgmPath);
			
			// 4.背景画像をロード
			// calc resize scale
			BitmapFactory.Options options= new BitmapFactory.Options();
			// With this flag the decode reads only the dimensions into outWidth and outHeight, and
			// no bitmap is built.
			options.inJustDecodeBounds = true;
			is = assets.open(folderPathWithSep + doc.getElementsByTagName("background").item(0).getTextContent());
			BitmapFactory.decodeStream(is, null, options);
			is.close();
			// resize is based on width. And scale is calculated from original image pixel size.
			float scaleFromOriginal = (float)screenSize.x / (float)options.outWidth;

			// load background-image(need resize)
			options.inJustDecodeBounds=false;
			// Integer division gives 2160/1080 = 2, so the image is decoded at about half size. An
			// image narrower than the screen gives 0, which is raised to 1.
			options.inSampleSize = options.outWidth / screenSize.x;
			options.inSampleSize =  (options.inSampleSize >= 1) ? options.inSampleSize : 1; // 解像度アップ禁止
			is = assets.open(folderPathWithSep + doc.getElementsByTagName("background").item(0).getTextContent());
			Bitmap backgroundbm = BitmapFactory.decodeStream(is, null, options);
			is.close();
			
			// 5.リサイズ
			backgroundbm = Utils.cvtBitmapWithinSpecificSize(backgroundbm, screenSize.x, 0, true);

			// cvt necessary scale as parameter (for resize bitmap)
			// must do before setPos()
			Animal.calcResizedGlassDistancePixel(scaleFromOriginal);
			sceneData.setScaleFromOriginal(scaleFromOriginal);
			
			sceneData.setBackground(backgroundbm);

			// background is aligned to the bottom of the screen
			float backposy = screenSize.y - backgroundbm.getHeight();
			// Example: screen height 1920 and scaled background height 1200 give backposy 720.
			sceneData.setBackgroundPos(0, backposy);	
			
			// 6.動物画像をロード
			NodeList animallist = doc.getElementsByTagName("animal");
			// The array is attached to sceneData before it is filled. If loading fails partway,
			// sceneData.recycle() in the catch frees the animals already created and skips the
			// empty slots.
			Animal[] animals = new Animal[animallist.getLength()];
			sceneData.setAnimals(animals);

			// 各アニマルのフォルダへのパス
			String animalfolderPathWithSep = folderPathWithSep + "animal" + File.separator; 
			for (int i=0; i<animals.length; i++) {
				Element el = (Element)animallist.item(i);

				String animalName = el.getElementsByTagName("name").item(0).getTextContent();
				String animNumStr = el.getElementsByTagName("animNum").item(0).getTextContent();
				int animNum = Integer.valueOf(animNumStr).intValue();
				Bitmap[] animImgs = new Bitmap[animNum];

				for (int j=0; j<animImgs.length; j++) {
					// Example: name "cat" with animNum 3 loads cat_1.png, cat_2.png and cat_3.png
					// from the scene's animal folder.
					String filepath = animalfolderPathWithSep + animalName + "_"+(j + 1) + ".png";
					is = assets.open(filepath);
					Bitmap temp = BitmapFactory.decodeStream(is);
					is.close();
					animImgs[j] = Utils.cvtScaledBitmap(temp, scaleFromOriginal);
				}

				// arbitry-size bitmap (not resized)
				is = assets.open(animalfolderPathWithSep + "icon_" + animalName + ".png");
				Bitmap animalIconColored = BitmapFactory.decodeStream(is);
				is.close();
				is = assets.open(animalfolderPathWithSep + "icon_" + animalName + "_g.png");
				Bitmap animalIconGray = BitmapFactory.decodeStream(is);
				is.close();

				// create the animal
				animals[i] = new Animal(""+i, animImgs, el.getElementsByTagName("sound").item(0).getTextContent(),
						animalIconColored, animalIconGray);
				// isSecret is optional. getElementsByTagName returns a list even when empty, so
				// item(0) is null when the tag is absent and the animal keeps its default. Only
				// the exact text "true" sets it.
				if (el.getElementsByTagName("isSecret") != null
						&& el.getElementsByTagName("isSecret").item(0) != null) {
					String isSecret = el.getElementsByTagName("isSecret").item(0).getTextContent();
					if (isSecret != null) {
						animals[i].setHideCharactor(isSecret.equals("true"));
					}
				}

				// set pos relative to the background
				float x = Float.valueOf(el.getElementsByTagName("x").item(0).getTextContent());
				float y = Float.valueOf(el.getElementsByTagName("y").item(0).getTextContent());
				// XML coordinates are in original background pixels. Example: x=400 and y=300 with
				// scale 0.5 and backposy 720 give (200, 870).
				animals[i].setPos(x*scaleFromOriginal, y*scaleFromOriginal + backposy);

				// init the animal icon
				animals[i].initAnimalIcon(context, scaleFromOriginal);
			}
			
			// 7.アニマルサウンドのロード
			if (!Sound.loadAnimalSound(sceneData, context)) {
				// A sound failure is turned into an IOException so the same catch recycles the
				// scene.
				throw new IOException("animal sound");
			}
			status = true;
		} catch (ParserConfigurationException e) {
			// Only these four types are caught. A NumberFormatException from animNum or the
			// coordinates reaches the caller without recycling.
			sceneData.recycle();
			e.printStackTrace();
			status = false;
		} catch (SAXException e) {
			sceneData.recycle();
			e.printStackTrace();
			status = false;
		} catch (IOException e) {
			sceneData.recycle();
			e.printStackTrace();
			status = false;
		} catch (OutOfMemoryError e) {
			sceneData.recycle();
			e.printStackTrace();
			status = false;
		}

		return status;
	}

	/**
	 * n個のシーンボタンを生成して，SceneDataを割り当てる
	 * call this method only once
	 * @return n個のシーンボタン，各自にSceneDataを持っている状態
	 */
	public static SceneBtn[] makeSceneBtns(AniScoActivity aniScoActivity) {
		SceneData[] sceneDatas = new SceneData[sceneNames.length];
		// The array is stored statically, so each call replaces what getSceneDataOriginal returns.
		// Before the first call it returns null.
		sceneDataOriginal = sceneDatas;
		SceneBtn[] btnScenes = new SceneBtn[sceneNames.length];
		
		for (int i=0;i<sceneDatas.length;i++) {
			// init sceneData
			sceneDatas[i] = new SceneData(i, sceneNames[i]);
			btnScenes[i] = new SceneBtn(aniScoActivity, sceneDatas[i]);

			// set btn icon
			Bitmap img = null;
			try {
				InputStream is = aniScoActivity.getAssets().open(sceneDatas[i].getSceneName() + "/" +sceneDatas[i].getSceneName() + "_icon.png");
				img = BitmapFactory.decodeStream(is);
				is.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
			// If the icon "<name>/<name>_icon.png" cannot be opened, img stays null and the button
			// gets no image.
			btnScenes[i].setImageBitmap(img);

		}

		return btnScenes;
	}
	
	/**
	 * get original scene-data created by makeSceneBtns
	 * @return
	 */
	public static SceneData[] getSceneDataOriginal () {
		return sceneDataOriginal;
	}

}
