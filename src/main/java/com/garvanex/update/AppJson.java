/*
 * Turns one JSON object string describing an app package into a plain holder of sixteen string
 * fields, which callers then read or overwrite through getters and setters. Only the constructor
 * parses JSON, and it copies a key only when that key is present, so any absent key leaves its
 * field null. No value is validated or converted, so numeric-looking values such as the version
 * code or SDK level stay as text.
 */
package com.garvanex.update;

import org.json.JSONException;
import org.json.JSONObject;

public class AppJson {
	/**
	 * 版本ID
	 */
	private String apkVersionId;
	
	/**
	 * 应用名称
	 */
	private String apkName;
	
	/**
	 * 应用包名
	 */
	private String packName;
	
	/**
	 * 版本号
	 */
	private String versionCode;

	/**
	 * 版本名称
	 */
	private String versionName;

	/**
	 * 应用图标
	 */
	private String icoUrl;

	/**
	 * 截屏图标
	 */
	private String screenIcoUrl;
	
	/**
	 * 脸谱图标
	 */
	private String faceIcoUrl;
	
	/**
	 * 广告图标
	 */
	private String adIcoUrl;
	
	/**
	 * 安装包大小
	 */
	private String apkSize;
	
	/**
	 * APK介绍
	 */
	private String apkInfo;
	
	/**
	 * 更新信息
	 */
	private String updateInfo;
	
	/**
	 * 更新时间
	 */
	private String updateDate;
	
	/**
	 * 最小SDK版本
	 */
	private String minSdkVersion;
	
	/**
	 * 分类名称
	 */
	private String categoryName;
	
	/**
	 * 是否强制更新
	 */
	private String isUpdateForce;
	
	/**
	 * Parses appListJson once. A null, empty or whitespace-only string skips parsing entirely and
	 * leaves every field null, without throwing.
	 */
	public AppJson(String appListJson) {
		if (appListJson != null && !appListJson.trim().isEmpty()) {
			try {
				// Malformed text makes this constructor throw JSONException. The catch below
				// prints it and swallows it, so the object is still built with every field null.
				JSONObject updateJsonObject = new JSONObject(appListJson);
				// Each has() guard skips a missing key instead of letting getString throw. Keys
				// match by exact, case-sensitive name and are copied in this order. If a getString
				// call throws part way through, fields read before it keep their values and later
				// ones stay null.
				if (updateJsonObject.has("apkVersionId")) {
        			this.apkVersionId = updateJsonObject.getString("apkVersionId");
        		}
				if (updateJsonObject.has("apkName")) {
        			this.apkName = updateJsonObject.getString("apkName");
        		}
				if (updateJsonObject.has("packName")) {
        			this.packName = updateJsonObject.getString("packName");
        		}
				if (updateJsonObject.has("versionCode")) {
        			this.versionCode = updateJsonObject.getString("versionCode");
        		}
				if (updateJsonObject.has("versionName")) {
        			this.versionName = updateJsonObject.getString("versionName");
        		}
				if (updateJsonObject.has("icoUrl")) {
        			this.icoUrl = updateJsonObject.getString("icoUrl");
        		}
				if (updateJsonObject.has("screenIcoUrl")) {
        			this.screenIcoUrl = updateJsonObject.getString("screenIcoUrl");
        		}
				if (updateJsonObject.has("faceIcoUrl")) {
        			this.faceIcoUrl = updateJsonObject.getString("faceIcoUrl");
        		}
				if (updateJsonObject.has("adIcoUrl")) {
        			this.adIcoUrl = updateJsonObject.getString("adIcoUrl");
        		}
				if (updateJsonObject.has("apkSize")) {
        			this.apkSize = updateJsonObject.getString("apkSize");
        		}
				if (updateJsonObject.has("apkInfo")) {
        			this.apkInfo = updateJsonObject.getString("apkInfo");
        		}
				if (updateJsonObject.has("updateInfo")) {
        			this.updateInfo = updateJsonObject.getString("updateInfo");
        		}
				if (updateJsonObject.has("updateDate")) {
        			this.updateDate = updateJsonObject.getString("updateDate");
        		}
				if (updateJsonObject.has("minSdkVersion")) {
        			this.minSdkVersion = updateJsonObject.getString("minSdkVersion");
        		}
				if (updateJsonObject.has("categoryName")) {
        			this.categoryName = updateJsonObject.getString("categoryName");
        		}
				// Stored as text with no conversion to a boolean, so getIsUpdateForce returns
				// exactly the string found in the JSON.
				if (updateJsonObject.has("isUpdateForce")) {
        			this.isUpdateForce = updateJsonObject.getString("isUpdateForce");
        		}
			} catch (JSONException e) {
				// Only the stack trace is printed. The caller gets no signal that parsing stopped,
				// so a partly filled object looks the same as one built from JSON that lacked
				// those keys.
				e.printStackTrace();
			}
		}
	}

	/**
	 * The getters and setters below do no checks. Setters accept null and overwrite whatever the
	 * constructor parsed.
	 */
	public String getAdIcoUrl() {
		return this.adIcoUrl;
	}

	public String getApkInfo() {
		return this.apkInfo;
	}

	public String getApkName() {
		return this.apkName;
	}

	public String getApkSize() {
		return this.apkSize;
	}

	public String getApkVersionId() {
		return this.apkVersionId;
	}

	public String getCategoryName() {
		return this.categoryName;
	}

	public String getFaceIcoUrl() {
		return this.faceIcoUrl;
	}

	public String getIcoUrl() {
		return this.icoUrl;
	}

	public String getIsUpdateForce() {
		return this.isUpdateForce;
	}

	public String getMinSdkVersion() {
		return this.minSdkVersion;
	}

	public String getPackName() {
		return this.packName;
	}

	public String getScreenIcoUrl() {
		return this.screenIcoUrl;
	}

	public String getUpdateDate() {
		return this.updateDate;
	}

	public String getUpdateInfo() {
		return this.updateInfo;
	}

	public String getVersionCode() {
		return this.versionCode;
	}

	public String getVersionName() {
		return this.versionName;
	}

	public void setAdIcoUrl(String adIcoUrl) {
		this.adIcoUrl = adIcoUrl;
	}

	public void setApkInfo(String apkInfo) {
		this.apkInfo = apkInfo;
	}

	public void setApkName(String apkName) {
		this.apkName = apkName;
	}

	public void setApkSize(String apkSize) {
		this.apkSize = apkSize;
	}

	public void setApkVersionId(String apkVersionId) {
		this.apkVersionId = apkVersionId;
	}

	public void setCategoryName(String categoryName) {
		this.categoryName = categoryName;
	}

	public void setFaceIcoUrl(String faceIcoUrl) {
		this.faceIcoUrl = faceIcoUrl;
	}

	public void setIcoUrl(String icoUrl) {
		this.icoUrl = icoUrl;
	}

	public void setIsUpdateForce(String isUpdateForce) {
		this.isUpdateForce = isUpdateForce;
	}

	public void setMinSdkVersion(String minSdkVersion) {
		this.minSdkVersion = minSdkVersion;
	}

	public void setPackName(String packName) {
		this.packName = packName;
	}

	public void setScreenIcoUrl(String screenIcoUrl) {
		this.screenIcoUrl = screenIcoUrl;
	}

	public void setUpdateDate(String updateDate) {
		this.updateDate = updateDate;
	}

	public void setUpdateInfo(String updateInfo) {
		this.updateInfo = updateInfo;
	}

	public void setVersionCode(String versionCode) {
		this.versionCode = versionCode;
	}

	public void setVersionName(String versionName) {
		this.versionName = versionName;
	}
}
