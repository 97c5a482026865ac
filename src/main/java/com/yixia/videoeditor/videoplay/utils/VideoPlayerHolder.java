/*
 * Static registry shared by the player classes: weak references to the full-screen, tiny-window,
 * list and detail players, plus the shared full-screen texture view and player state. Setters
 * store or clear a reference, and getters return null once it has been cleared or collected. The
 * reset and restore helpers act on the first registered player in a fixed priority order, and
 * releaseAllPlayers tears the shared players down.
 */
package com.yixia.videoeditor.videoplay.utils;

import android.view.ViewGroup;

import com.yixia.videoeditor.tinywindow.TinyWindowManager;
import com.yixia.videoeditor.videoplay.videoplayer.MPVideoPlayer;
import com.yixia.videoeditor.videoplay.views.FullscreenTextureView;

import java.lang.ref.WeakReference;

public class VideoPlayerHolder {

	private static WeakReference<MPVideoPlayer> fullScreenPlayerRef;
	private static WeakReference<MPVideoPlayer> tinyWindowPlayerRef;
	private static WeakReference<MPVideoPlayer> listPlayerRef;
	private static WeakReference<MPVideoPlayer> detailPlayerRef;
	public static FullscreenTextureView fullScreenTextureView;
	/**
	 * Copied into each new full-screen player and its controller by
	 * VideoFullManager.startFullScreen; releaseAllPlayers resets it to 0.
	 */
	public static int playerState;
	public static boolean fullScreenActive = false;
	
	
	public static MPVideoPlayer getFullScreenPlayer(){
		return fullScreenPlayerRef == null ? null : fullScreenPlayerRef.get();
	}
	

	public static  MPVideoPlayer getTinyWindowPlayer(){
		return tinyWindowPlayerRef == null ? null : tinyWindowPlayerRef.get();
	}
	
	
	
	public static MPVideoPlayer getListPlayer(){
		return listPlayerRef == null ? null :listPlayerRef.get();
	}
	
	public static MPVideoPlayer getDetailPlayer(){
		return detailPlayerRef == null ? null :detailPlayerRef.get();
	}
	
	/**
	 * Passing null clears the slot; otherwise a new weak reference replaces any earlier one, so
	 * the holder alone never keeps a player alive.
	 */
	public static void setFullScreenPlayer(MPVideoPlayer fullScreenPlayer){
		if(fullScreenPlayer == null){
			fullScreenPlayerRef = null;
		}else{
			fullScreenPlayerRef = new WeakReference<MPVideoPlayer>(fullScreenPlayer);
		}
	}
	
	public static void setListPlayer(MPVideoPlayer listPlayer){
		if(listPlayer == null){
			listPlayerRef = null;
		}else{
			listPlayerRef = new WeakReference<MPVideoPlayer>(listPlayer);
		}
	} 
	
	public static void setTinyWindowPlayer(MPVideoPlayer tinyWindowPlayer){
		if(tinyWindowPlayer == null){
			tinyWindowPlayerRef = null;
		}else{
			tinyWindowPlayerRef = new WeakReference<MPVideoPlayer>(tinyWindowPlayer);
		}
	} 
	
	public static void setDetailPlayer(MPVideoPlayer detailPlayer){
		if(detailPlayer == null){
			detailPlayerRef = null;
		}else{
			detailPlayerRef = new WeakReference<MPVideoPlayer>(detailPlayer);
		}
	} 
	
	/**
	 * Pauses only one player: detail first, then list, then full-screen.
	 */
	public static void resetFullScreenState(){
		if(getDetailPlayer() != null){
			getDetailPlayer().pausePlayback(false);
		}else if(getListPlayer() != null){
			getListPlayer().pausePlayback(false);
		}else if(getFullScreenPlayer() != null){
			getFullScreenPlayer().pausePlayback(false);
		}
	}
	
	/**
	 * Resumes only one player, using the same detail, list, full-screen priority.
	 */
	public static void resetFullScreenStateWithFlags(){
		if(getDetailPlayer() != null){
			getDetailPlayer().resumeFromState(false,false);
		}else if(getListPlayer() != null){
			getListPlayer().resumeFromState(false,false);
		}else if(getFullScreenPlayer() != null){
			getFullScreenPlayer().resumeFromState(false,false);
		}
	}
	
	/**
	 * Pauses only one player, preferring the tiny window over full-screen here and over the list
	 * in the next method.
	 */
	public static void resetTinyWindowState(){
		if(VideoPlayerHolder.getTinyWindowPlayer() != null ){
			VideoPlayerHolder.getTinyWindowPlayer().pausePlayback(false);
		}else if(VideoPlayerHolder.getFullScreenPlayer() != null){
			VideoPlayerHolder.getFullScreenPlayer().pausePlayback(false);
		}
	}
	
	public static void resetTinyOrListState(){
		if(VideoPlayerHolder.getTinyWindowPlayer() != null){
			VideoPlayerHolder.getTinyWindowPlayer().pausePlayback(false);
		}else if(VideoPlayerHolder.getListPlayer() != null){
			VideoPlayerHolder.getListPlayer().pausePlayback(false);
		}
	}

	/**
	 * When a tiny-window player is present, it always reopens at the orientation it reports.
	 * Playback resumes only while PlaybackFlags.active is true, falling back to the full-screen
	 * player when there is no tiny window.
	 */
	public static void restoreTinyWindowOrientation() {
		if(PlaybackFlags.active){
			if(getTinyWindowPlayer() != null){
				getTinyWindowPlayer().openPlayerForScreen(getTinyWindowPlayer().getOrientation());
				getTinyWindowPlayer().resumeFromState(false,false);
			}else if(getFullScreenPlayer() != null){
				getFullScreenPlayer().resumeFromState(false,false);
			}	
		}else{
			if(getTinyWindowPlayer() != null){
				getTinyWindowPlayer().openPlayerForScreen(getTinyWindowPlayer().getOrientation());
			}
		}
	}
	
	/**
	 * Same as restoreTinyWindowOrientation, except that the fallback player resumed is the list
	 * player.
	 */
	public static void restoreListOrientation(){
		if(PlaybackFlags.active){
			if(getTinyWindowPlayer() != null){
				getTinyWindowPlayer().openPlayerForScreen(getTinyWindowPlayer().getOrientation());
				getTinyWindowPlayer().resumeFromState(false,false);
			}else if(getListPlayer() != null){
				getListPlayer().resumeFromState(false,false);
			}
		}else{
			if(getTinyWindowPlayer() != null){
				getTinyWindowPlayer().openPlayerForScreen(getTinyWindowPlayer().getOrientation());
			}
		}
	}
	
	/**
	 * Does nothing unless TinyWindowManager.canAutoPlay is set. The texture view's parent loses
	 * all its children and the SurfaceTexture is released before the players are released and
	 * cleared; the detail player stays registered.
	 */
	public static void releaseAllPlayers(){
		if(TinyWindowManager.canAutoPlay){
			if(fullScreenTextureView != null && fullScreenTextureView.getParent() != null){
				ViewGroup vp = (ViewGroup) fullScreenTextureView.getParent();
				vp.removeAllViews();
				if(fullScreenTextureView.getSurfaceTexture() != null){
					fullScreenTextureView.getSurfaceTexture().release();
				}
		    }
			if(getFullScreenPlayer() != null){
				getFullScreenPlayer().release();
				setFullScreenPlayer(null);
			}
			if(getListPlayer() != null){
				getListPlayer().release();
				setListPlayer(null);
			}
			if(getTinyWindowPlayer() != null){
				getTinyWindowPlayer().release();
				setTinyWindowPlayer(null);
			}
			playerState = 0;
			fullScreenTextureView = null;
		}
		
	}
	
}
