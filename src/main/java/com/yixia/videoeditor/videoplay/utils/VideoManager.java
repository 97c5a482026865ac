/*
 * Process-wide facade over one IMPPlayer, which is either the plugin player from PlayerManager or
 * a SystemPlayer fallback. Callers get the singleton, attach listeners and a surface, set a path,
 * then start. Each call is forwarded to whichever player is current, and switchPlayerType or
 * ensurePlayer can replace that player.
 */
package com.yixia.videoeditor.videoplay.utils;

import android.content.Context;
import android.view.Surface;

import com.yixia.plugin.player.PlayerManager;
import com.yixia.videoeditor.analytics.StatisticsCollection;
import com.yixia.videoeditor.commom.log.Logger2;

public class VideoManager {

	private IMPPlayer player;
	private static VideoManager instance; 
	private Context appContext;
	private boolean usePluginPlayer = false;
	
	public synchronized static VideoManager getInstance(Context context){
		if(instance == null){
			synchronized (VideoManager.class) {
				if(instance == null){
					instance = new VideoManager(context);
				}
			}
		}
		return instance;
	}
	
	/**
	 * Anything that is not a SystemPlayer, including no player at all, reports OWN_PLAYER.
	 */
	public String getPlayerType(){
		return player instanceof SystemPlayer ?"SYSTEM_PLAYER":"OWN_PLAYER";
	}
	
	public boolean isSystemPlayer(){
		return player != null  && player instanceof SystemPlayer;
	}
	
	/**
	 * Uses the plugin player only when the factory is ready and createPlayer2 returns one; in
	 * every other case it builds a SystemPlayer from the given context.
	 */
	private VideoManager(Context context) {
		Logger2.errorTagged("VideoManager", " init video manager");
		usePluginPlayer = PlayerManager.getInstance().isFactoryReady();
		if(usePluginPlayer){
			player = (IMPPlayer) PlayerManager.getInstance().createPlayer2();
			if(player == null ){
				player = new SystemPlayer(context);
			}
		}else{
			player = new SystemPlayer(context);
		}
	}
	
	/**
	 * Any value other than 1 or 2 keeps the current player; 2 uses the same fallback as the
	 * constructor.
	 */
	public void switchPlayerType(Context context,int videoPlayType){
		Logger2.errorTagged("VideoManager", " CheckVideoPlayer videoPlayType:"+videoPlayType);
		switch (videoPlayType) {
		case 1: // 系统播放器
			player = new SystemPlayer(context);
			break;
		case 2: // 插件播放器
			 usePluginPlayer = PlayerManager.getInstance().isFactoryReady();
			 if(usePluginPlayer){
				 player = (IMPPlayer) PlayerManager.getInstance().createPlayer2();
				 if(player == null ){
					 player = new SystemPlayer(context);
				 }
			 }else{
				 player = new SystemPlayer(context);
			 }
			break;
		default:	
			break;
		}
	}
	
	
	/**
	 * Switches to the plugin player the first time the factory is found ready, releasing the
	 * current player first; usePluginPlayer makes this happen only once. If the player is still
	 * null afterwards, a SystemPlayer replaces it.
	 */
	public void ensurePlayer(){
		if(PlayerManager.getInstance().isFactoryReady() && !usePluginPlayer){
			usePluginPlayer = true;
			if(player != null){
				player.release();
			}
			player = (IMPPlayer) PlayerManager.getInstance().createPlayer2();
		}
		if(player == null ){
			player = new SystemPlayer(appContext);
		}
	}

	public synchronized void setVideoPath(String path,String videoId,String videoUrl){
		Logger2.errorTagged("VideoManager", " setVideoPath");
		StatisticsCollection.getInstance().setPendingVideoId(videoId);
		player.setVideoPath(path,videoId,videoUrl);
	}

	/**
	 * Ignored unless the current player is a SystemPlayer.
	 */
	public synchronized void setPath(String path){
		if(player instanceof SystemPlayer){
			((SystemPlayer)player).setAssetPath(path);
		}
	}
	
	public synchronized void release(){
		if(player != null){
			Logger2.errorTagged("VideoManager", " release.");
			player.release();
		}
	}

	public synchronized void start() {
		if (player != null) {
			Logger2.errorTagged("VideoManager", " start");
			Logger2.error("VideoManager start");
			// Enables VideoFlags, unless it is locked, before start1 begins playback.
			VideoFlags.setEnabledUnlessLocked(true);
			player.start1();
		}
	}

	public synchronized void rePlay() {
		if (player != null) {
			Logger2.errorTagged("VideoManager", " rePlay");
			player.rePlay();
		}
	}

	public void setVolume(float left, float right) {
		if (player != null) {
			player.setVolume(left, right);
		}
	}

	public void pause() {
		if (player != null) {
			player.pause();
		}
	}

	/**
	 * Position and duration read 0 when no player exists.
	 */
	public long getCurrentPosition() {
		return player != null ? player.getCurrentPosition() : 0;
	}

	public long getDuration() {
		return player != null ? player.getDuration() : 0;
	}

	public int getVideoWidth() {
		return player.getVideoWidth();
	}

	public int getVideoHeight() {
		return player.getVideoHeight();
	}

	public synchronized void seekTo(long msec) {
		if (player != null) {
			player.seekTo(msec);
		}
	}
	
	public void setSurface(Surface surface,int what,int extra) {
		Logger2.errorTagged("VideoManager", " set surface videomanager..");
		player.setSurface(surface,what,extra);
	}

	/**
	 * Listeners attach to the player that is current at call time; this class does not pass them
	 * on to a player swapped in later by switchPlayerType or ensurePlayer.
	 */
	public void setPreparedListener(IMPPlayer.IMPPreparedListener prListener){
		player.setOnPrepareListener(prListener);
	}
	
	public void setCompletionListener(IMPPlayer.IMPCompleteListener compLsitener){
		player.setOnCompletionListener(compLsitener);
	}
	
	public void setErrorListener(IMPPlayer.IMPErrorListener errorListener){
		player.setOnErrorListener(errorListener);
	}
	
	public void setBufferUpdateListener(IMPPlayer.IMPBufferUpdateListener bufferUpdateListener){
		player.setOnBufferUpdateListener(bufferUpdateListener);
	}
	
	public void setInfoListener(IMPPlayer.IMPOnInfoListener infoListener){
		player.setOnInfoListener(infoListener);
	}
	public void setVideoSizeChangedListener(IMPPlayer.IMOnVideoSizeChangedListener sizeChangedListener){
		player.setOnVideoSizeChangedListener(sizeChangedListener);
	}
}
