/*
 * Finds which app-market apps are installed, either by matching a caller-supplied package list
 * against installed packages or by resolving activities in the APP_MARKET category, and builds a
 * market details Intent. The methods are static and share no state, so a package name from either
 * query can be passed to launchAppDetail.
 */
package com.icbc.signpaysdk.services;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * 应用市场工具类，分为两个部分的功能：
 * 1.查询当前设备已安装的应用市场应用包名；
 * 2.构造拉起应用市场应用详情页的 Intent
 */
public class AppMarketUtil {

	/**
	 * 按照给定的应用市场包名组, 查询当前设备已经安装的应用市场应用包名
	 * 
	 * @param context       上下文
	 * @param appMarketPkgs 应用市场包名数组
	 * 
	 * @return 当前设备已安装的应用市场应用包名数组
	 */
	public static ArrayList<String> filterInstalledPkgs(Context context, ArrayList<String> appMarketPkgs) {
		ArrayList<String> retList = new ArrayList<String>();
		// A null context or empty input gives an empty list, never null.
		if (context == null || appMarketPkgs == null || appMarketPkgs.size() == 0) {
			return retList;
		}

		List<PackageInfo> packageInfoList = context.getPackageManager().getInstalledPackages(0);// 获取系统已安装的应用包信息列表
		int pkgsCount = packageInfoList.size();
		int appMarketPkgsCount = appMarketPkgs.size();
		String filterPkg = "", availablePkg = "";
		// The outer loop runs over the requested names, so results keep the caller's order.
		// Duplicates survive: with input [a, b, a] and only a installed, the result is [a, a].
		for (int j = 0; j < appMarketPkgsCount; j++) {
			for (int i = 0; i < pkgsCount; i++) {
				filterPkg = "";
				availablePkg = appMarketPkgs.get(j);
				try {
					// A failure here is caught and leaves filterPkg empty, so that installed entry
					// is skipped.
					filterPkg = packageInfoList.get(i).applicationInfo.packageName;
				} catch (Exception e) {
					e.printStackTrace();
				}

				if (!TextUtils.isEmpty(filterPkg) && filterPkg.equals(availablePkg)) {
					retList.add(filterPkg);
					// Stops scanning installed packages once this requested name is found.
					break;
				}
			}
		}
		return retList;
	}

	/**
	 * 为给定包名构造拉起应用市场应用详情页的 Intent（此处并不启动该 Intent）
	 * 
	 * @param pkgName          应用详情页对应的应用包名
	 * @param appMarketPkgName 所需应用市场包名
	 * @return the Intent, for the caller to start; null when there is no package name
	 */
	public static Intent launchAppDetail(String pkgName, String appMarketPkgName) {
		try {
			if (TextUtils.isEmpty(pkgName)) {
				return null;
			}
			Uri uri = Uri.parse("market://details?id=" + pkgName);
			Intent intent = new Intent(Intent.ACTION_VIEW, uri);
			// Without a target package, the system resolves any app that handles market: URIs.
			if (!TextUtils.isEmpty(appMarketPkgName)) {
				intent.setPackage(appMarketPkgName);
			}
			// NEW_TASK lets the caller start the Intent from a non-Activity context.
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			return intent;
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}

	/**
	 * 查询当前设备上声明了 APP_MARKET 类别的应用市场类应用
	 * 
	 * @param context 上下文
	 * 
	 * @return 当前设备已安装应用市场类应用的包名
	 */
	public static ArrayList<String> queryInstalledMarketPkgs(Context context) {
		ArrayList<String> retList = new ArrayList<String>(); 
		if (context == null) {
			return retList;
		}

		Intent intent = new Intent();
		intent.setAction("android.intent.action.MAIN");
		intent.addCategory("android.intent.category.APP_MARKET");

		// Results are not de-duplicated, so an app with several matching activities is listed once
		// per activity.
		List<ResolveInfo> infoList = context.getPackageManager().queryIntentActivities(intent, 0);
		if (infoList != null && infoList.size() != 0) {
			int size = infoList.size();
			String pkgName = "";
			for (int i = 0; i < size; i++) {
				pkgName = "";
				try {
					pkgName = infoList.get(i).activityInfo.packageName;
				} catch (Exception e) {
					e.printStackTrace();
				}
				if (!TextUtils.isEmpty(pkgName)) {
					retList.add(pkgName);
				}
			}
		}
		return retList;
	}

}
