/*
 * Keeps the app's audio in static state shared by every caller: one looping scene background track
 * read from the scene's asset folder, a prepared player for each animal, and a clear jingle
 * created once from a raw resource. loadSceneBGM and loadAnimalSound build new players and pass
 * them to setSceneBGM and setAnimalSoundPlayers, which stop and release whatever those fields held
 * before, so each load replaces the previous scene's audio. Pausing always rewinds to the start,
 * and playback resumes through playSceneBGM. finishBeforeReloadStage frees the scene audio but
 * keeps the clear player, and finish also frees the clear player.
 */
package jp.galsavel.android;

import android.content.Context;
import android.content.res.AssetFileDescriptor;
import android.media.MediaPlayer;
import android.media.SoundPool;
import android.util.Log;

import java.io.IOException;

import jp.dalrerio.scope.android.R;

public final class Sound {
	
	private static MediaPlayer clearPlayer;
	private static MediaPlayer sceneBGM;
	private static MediaPlayer[] animalSoundPlayers;
	
	private static long lastPlayTimeSoundPen = 0;
	private static final int SOUND_INTERVAL = 1300;

	private static SoundPool mSoundPool;

	/**
	 * Set to false before each new track is prepared and set to true by that player's prepared
	 * listener.
	 */
	private static boolean isSceneBGMPrepared = false;
	
	private Sound(){}
		
	public static void init(Context context){
	}
	
	public static void onPause(){
	    try{
	    	stopSoundAndMusic();
	    }catch(Exception e){
	    	e.printStackTrace();
	        System.out.println(e.toString());
	    }
	}
	public static void onRestart() {
	    try{
	    	playSceneBGM();
	    }catch (Exception e) {
	    	e.printStackTrace();
	        System.out.println(e.toString());
	    }
	}

	
	public static void loadSceneBGM(Context context,SceneData sceneData,String musicfilename){
	
		MediaPlayer lsceneBGM = new MediaPlayer();
	    
		//音楽ファイルのセット
		try {
		    // The asset path is the scene name, a slash, then the file name.
		    AssetFileDescriptor afd = context.getAssets().openFd(sceneData.getSceneName() +"/"+  musicfilename);
		    lsceneBGM.setDataSource(afd.getFileDescriptor(), afd.getStartOffset(), afd.getLength());
		    afd.close();
		
			// The flag is reset and the listener attached before prepare(), so the flag never
			// refers to an earlier scene's player.
			isSceneBGMPrepared = false;
			lsceneBGM.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
			    public void onPrepared(MediaPlayer mp) {
			    	System.out.println("sceneBGM prepared");
			    	isSceneBGMPrepared = true;
			    }
			});

			lsceneBGM.setLooping(true);
			lsceneBGM.prepare();
			// The previous track is stopped and released only after the new one has prepared, so a
			// load that fails leaves the old track in place.
			setSceneBGM(lsceneBGM);
			
			
			// The clear player is created on the first load only and reused for every later scene
			// until finish releases it.
			if(clearPlayer ==null)
				clearPlayer = MediaPlayer.create(context, R.raw.dalrerio_bgm_clear_130920);//clear!
			
		} catch (IllegalArgumentException e) {
			Log.e("loadSceneBGM","error");
			// The new player is released here so a failed load leaks nothing, and sceneBGM keeps
			// its old value.
			lsceneBGM.release();
			e.printStackTrace();
		} catch (IllegalStateException e) {
			Log.e("loadSceneBGM","error");
			lsceneBGM.release();
			e.printStackTrace();
		} catch (IOException e) {
			Log.e("loadSceneBGM","error");
			lsceneBGM.release();
			e.printStackTrace();
		}
	
		
	}
	
	
	public static boolean loadAnimalSound(SceneData sceneData,Context cont) {

		Animal aniarray[] = sceneData.getAnimals();
		
		MediaPlayer sound[] = new MediaPlayer[aniarray.length];

		String fname;
		for (int i = 0; i < aniarray.length; i++) {
			// 動物音データ
			fname = aniarray[i].getSoundfilename();
			sound[i] = new MediaPlayer();
			try {
				// Animal sounds are read from the scene's sound subfolder, one file per animal in
				// array order.
				AssetFileDescriptor afd = cont.getAssets().openFd(
						sceneData.getSceneName() + "/sound/" + fname);
				sound[i].setDataSource(afd.getFileDescriptor(),
						afd.getStartOffset(), afd.getLength());
				afd.close();
				sound[i].prepare();
				aniarray[i].setSound(sound[i]);
			} catch (IOException e) {
				e.printStackTrace();
				// Players 0 through i are released, including the one that failed, and false is
				// returned without touching the currently held animalSoundPlayers.
				for (int j = 0; j <= i; j++) {
					sound[j].release();
				}
				return false;
			}
		}
		// The array is stored so that the next load or finish can release these players.
		Sound.setAnimalSoundPlayers(sound);
		return true;
	}
	



	
	
	public static void playSceneBGM(){
	    if((sceneBGM != null) &&  !sceneBGM.isPlaying())
	    	sceneBGM.start();
	}
	/**
	 * Returns true only when playback actually began, so a sound that is already playing is not
	 * restarted and a repeated trigger is ignored.
	 */
	public static boolean playAnimalSound(MediaPlayer sound) {
	    boolean res = false;
	    try { 
		    if (sound != null) {
		        if(!sound.isPlaying()){
		        	sound.start();
		        	res = true;
		        }
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return res;
	}
	

	public static void playClear(){
		// The background track is paused and rewound, not stopped, so the player stays prepared
		// and playSceneBGM later starts it from the beginning.
		sceneBGM.pause();
		sceneBGM.seekTo(0);
		clearPlayer.start();
	}
	
	public static void stopClear(){
		// Pause and rewind keep the jingle prepared so it can start again.
		if(clearPlayer.isPlaying()){
			clearPlayer.pause();
			clearPlayer.seekTo(0);
		}
	}
	
	public static void setSceneBGM(MediaPlayer asceneBGM){
		//前の音楽があるなら開放
		if(sceneBGM != null){
			if(sceneBGM.isPlaying()){
				sceneBGM.stop();
			}
			// Passing null releases the current track and clears the field.
			sceneBGM.release();
		}
		sceneBGM = asceneBGM;
	}
	
	public static void stopSoundAndMusic(){
	    if((sceneBGM != null) &&  sceneBGM.isPlaying()){
	    	sceneBGM.pause();
	    	sceneBGM.seekTo(0);
	    }

	}
	

			
	public static void setAnimalSoundPlayers(MediaPlayer aanimalSounds[]){
		//前の音声があるなら開放
		if(animalSoundPlayers != null){
			for(int i = 0;i < animalSoundPlayers.length;i++){
				 if(animalSoundPlayers[i] !=null){
					 if(animalSoundPlayers[i].isPlaying())
						 animalSoundPlayers[i].stop();
					 animalSoundPlayers[i].release();
					 // Each slot is set to null after release so that a second cleanup call skips
					 // it.
					 animalSoundPlayers[i] = null;
				 }
			}
		}
		animalSoundPlayers = aanimalSounds;
	}

	/*global cleansing method */
	
	public static void finishBeforeReloadStage(){
		stopSoundAndMusic();
		setAnimalSoundPlayers(null);
		setSceneBGM(null);
	}
	
	public static void finish(){
		stopSoundAndMusic();
		setAnimalSoundPlayers(null);
		setSceneBGM(null);
		if (clearPlayer != null) {
			clearPlayer.release();
			clearPlayer = null;
		}
	}
	

	
}
