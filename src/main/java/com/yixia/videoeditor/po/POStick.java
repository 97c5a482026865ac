/*
 * Describes one sticker item, built in several ways: from list JSON, from list JSON merged with
 * locally stored sticker state, from recommend JSON, from a sticker's own descriptor JSON, or from
 * a POThemeSingle. The merging constructor loads the stored list for a category through
 * PreferenceUtils.getStickList, and the private check* helpers look up fields by name in it.
 * startTime and duration together give the time span returned by getStartTime and getEndTime.
 * clone makes a shallow field copy.
 */
package com.yixia.videoeditor.po;

import com.yixia.videoeditor.commom.preferences.PreferenceUtils;
import com.yixia.videoeditor.commom.utils.ConvertUtils;

import java.io.Serializable;
import java.util.ArrayList;

import org.json.JSONObject;

public class POStick implements DontObs, Serializable, Cloneable{
	private static final long serialVersionUID = 1L;

	/**
	 * Type code for the recommend constructor; any other type passed to it leaves every field at
	 * its default.
	 */
	public static final int RECOMMEND_STICK = 100;

	public String key;
	public String name;
	public int type;
	public int width;
	public int height;
	public int duration;
	public String icon_url;
	public String download_url;
	public int update_at;
	public String folder_path;
	public boolean isDownload;
	public boolean isHasSound;
	public boolean isSilence;
	public int startTime;
	public String category;

	public POStick() {

	}

	/**
	 * Both name and folder_path come from "folder_name"; update_at is parsed from its string form
	 * by ConvertUtils.parseInt.
	 */
	public POStick(JSONObject json, String namestr) {
		key = json.optString("sthid");
		this.icon_url = json.optString("icon");
		this.folder_path = json.optString("folder_name");
		this.download_url = json.optString("downurl");
		this.update_at = ConvertUtils.parseInt(json.optString("update_at"));
		this.name = json.optString("folder_name");
		this.category = namestr;
	}

	/**
	 * Each check* call scans the stored list for this category again, matching stored entries by
	 * name.
	 */
	public POStick(JSONObject json, String namestr, int update_at) {
		key = json.optString("sthid");
		this.download_url = json.optString("downurl");
		this.update_at = ConvertUtils.parseInt(json.optString("update_at"));
		this.name = json.optString("folder_name");
		this.category = namestr;
		ArrayList<POStick> stickList = PreferenceUtils.getStickList(namestr);
		this.duration = checkStickDuration(stickList, name);
		this.width = checkStickWidth(stickList, name);
		this.height = checkStickHeight(stickList, name);
		String icon_url = checkStickIconUrl(stickList, name);
		String folder_path = checkStickFolder(stickList, name);
		int stickType = checkStickType(stickList, name);
		boolean isDownload = checkStickStatus(stickList, name);
		boolean isHasSound = checkStickHasSound(stickList, name);
		// An empty stored folder path means no stored entry matched, or the match had no path. The
		// item is then treated as not downloaded and takes icon and folder from the JSON, with
		// type left at 0. Width, height and duration are copied from the stored list in both
		// branches, giving 0 when nothing matched.
		if (folder_path.equals("")) {
			this.isDownload = false;
			this.icon_url = json.optString("icon");
			this.folder_path = json.optString("folder_name");
			this.isHasSound = false;
		} else {
			this.type = stickType;
			this.icon_url = icon_url;
			this.folder_path = folder_path;
			this.isDownload = isDownload;
			this.isHasSound = isHasSound;
		}
	}

	/**
	 * Resets the stored recommend stickers each time an instance of this type is built.
	 */
	public POStick(JSONObject json, int type) {
		if (type == RECOMMEND_STICK) {
			PreferenceUtils.resetRecommendStick();
			this.key = json.optString("sthid");
			String folder_name = json.optString("folder_name");
			// The category keeps only the text before the first "-": folder_name "cat-01" gives
			// category "cat", while name keeps "cat-01".
			if (folder_name.contains("-")) {
				folder_name = folder_name.substring(0, folder_name.indexOf("-"));
			}
			if(folder_name != null){
				this.category = folder_name;
			}else{
				this.category = "RecommendStick";
			}
			this.download_url = json.optString("downurl");
			this.update_at = ConvertUtils.parseInt(json.optString("update_at"));
			this.name = json.optString("folder_name");
			this.icon_url = json.optString("banner");
			this.folder_path = "RecommendStick";
			this.isDownload = false;
		}
	}

	/**
	 * Unlike the other helpers, stops at the first name match and reports downloaded only when its
	 * update_at equals the given one.
	 */
	private boolean checkStickDownloadStatus(ArrayList<POStick> stickList, String name, int update_at) {
		boolean isDownload = false;
		if (stickList != null && stickList.size() > 0) {
			for (POStick stick : stickList) {
				if (stick.name.equals(name)) {
					isDownload = stick.update_at == update_at;
					break;
				}
			}
		}
		return isDownload;
	}

	/**
	 * This and the following check* helpers do not break on a match, so the last matching entry
	 * wins. A null or empty list, or no match, gives 0, false or "". Every stored entry needs a
	 * non-null name, since equals is called on it.
	 */
	private int checkStickDuration(ArrayList<POStick> stickList, String name) {
		int duration = 0;
		if (stickList != null && stickList.size() > 0) {
			for (POStick stick : stickList) {
				if (stick.name.equals(name)) {
					duration = stick.duration;
				}
			}
		}
		return duration;
	}

	private int checkStickWidth(ArrayList<POStick> stickList, String name) {
		int width = 0;
		if (stickList != null && stickList.size() > 0) {
			for (POStick stick : stickList) {
				if (stick.name.equals(name)) {
					width = stick.width;
				}
			}
		}
		return width;
	}

	private int checkStickHeight(ArrayList<POStick> stickList, String name) {
		int height = 0;
		if (stickList != null && stickList.size() > 0) {
			for (POStick stick : stickList) {
				if (stick.name.equals(name)) {
					height = stick.height;
				}
			}
		}
		return height;
	}

	private boolean checkStickStatus(ArrayList<POStick> stickList, String name) {
		boolean isDownload = false;
		if (stickList != null && stickList.size() > 0) {
			for (POStick stick : stickList) {
				if (stick.name.equals(name)) {
					isDownload = stick.isDownload;
				}
			}
		}
		return isDownload;
	}

	private boolean checkStickHasSound(ArrayList<POStick> stickList, String name) {
		boolean isHasSound = false;
		if (stickList != null && stickList.size() > 0) {
			for (POStick stick : stickList) {
				if (stick.name.equals(name)) {
					isHasSound = stick.isHasSound;
				}
			}
		}
		return isHasSound;
	}

	private String checkStickIconUrl(ArrayList<POStick> stickList, String name) {
		String icon_url = "";
		if (stickList != null && stickList.size() > 0) {
			for (POStick stick : stickList) {
				if (stick.name.equals(name)) {
					icon_url = stick.icon_url;
				}
			}
		}
		return icon_url;
	}

	private String checkStickFolder(ArrayList<POStick> stickList, String name) {
		String folder_path = "";
		if (stickList != null && stickList.size() > 0) {
			for (POStick stick : stickList) {
				if (stick.name.equals(name)) {
					folder_path = stick.folder_path;
				}
			}
		}
		return folder_path;
	}

	private int checkStickType(ArrayList<POStick> stickList, String name) {
		int type = 0;
		if (stickList != null && stickList.size() > 0) {
			for (POStick stick : stickList) {
				if (stick.name.equals(name)) {
					type = stick.type;
				}
			}
		}
		return type;
	}

	/**
	 * Builds an item that is already downloaded, using a caller-supplied category, name and
	 * folder. isHasSound is true only when the "isHasSound" string parses to 1.
	 */
	public POStick(JSONObject json, String category, String name, String folder_path) {
		this.key = json.optString("sthid");
		this.category = category;
		this.name = name;
		this.type = json.optInt("type");
		this.width = json.optInt("width");
		this.height = json.optInt("height");
		this.duration = json.optInt("duration");
		this.folder_path = folder_path;
		String isHasSound = json.optString("isHasSound");
		if (isHasSound != null) {
			this.isHasSound = ConvertUtils.parseInt(isHasSound) == 1 ? true : false;
		} else {
			this.isHasSound = false;
		}
		this.isDownload = true;
	}

	/**
	 * Copies a theme item field by field and marks it downloaded.
	 */
	public POStick(POThemeSingle themeSingle) {
		this.key = themeSingle.sthid;
		this.category = themeSingle.category;
		this.name = themeSingle.themeName;
		this.type = themeSingle.type;
		this.width = themeSingle.width;
		this.height = themeSingle.height;
		this.duration = themeSingle.duration;
		this.icon_url = themeSingle.themeIcon;
		this.download_url = themeSingle.themeDownloadUrl;
		this.folder_path = themeSingle.themeFolder;
		this.isDownload = true;
		this.isHasSound = themeSingle.isHasSound;
	}
	
	/**
	 * Shallow copy through Object.clone, so the copy shares its String fields with the original;
	 * returns null only if the copy fails.
	 */
	@Override
	public POStick clone() {
		POStick o = null;
		try {
			o = (POStick) super.clone();
		} catch (CloneNotSupportedException e) {
			e.printStackTrace();
		}
		return o;
	}
	
	public int getStartTime() {
		return startTime;
	}
	
	/**
	 * Example: startTime 1000 and duration 3000 give 4000, in the caller's time unit.
	 */
	public int getEndTime() {
		return startTime + duration;
	}
	
}
