/*
 * Reads one string path from a content provider in another package through three URIs: the base
 * URI, /bar and /full. Each method queries, takes the "result" column of the first row, and
 * returns null when the provider gives no cursor, the cursor is empty, or any exception is thrown.
 */
package com.dorsaza;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;

public class getADPathUtil {

	public static final String getAdPath(Context context) {

		String result = null;
		try {
			Cursor cursor = context.getContentResolver().query(
					Uri.parse("content://com.dorsaza.tss.mastercontrol.getadpath"),
					null, null, null, null);
			if (cursor != null && cursor.moveToFirst()) {
				// getColumnIndex returns -1 when the column is missing; getString then throws, the
				// catch logs it, and null is returned.
				int index = cursor.getColumnIndex("result");

				result = cursor.getString(index);
				System.out.println("getAdPath = " + result);
				cursor.close();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		return result;
	}

	/**
	 * Same lookup as getAdPath against the /bar path; only the URI differs.
	 */
	public static final String getBarAdPath(Context context) {

		String result = null;
		try {
			Cursor cursor = context.getContentResolver().query(
					Uri.parse("content://com.dorsaza.tss.mastercontrol.getadpath/bar"),
					null, null, null, null);
			if (cursor != null && cursor.moveToFirst()) {
				int index = cursor.getColumnIndex("result");

				result = cursor.getString(index);
				System.out.println("getAdPath = " + result);
				cursor.close();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		return result;
	}

	/**
	 * Same lookup as getAdPath against the /full path; only the URI differs.
	 */
	public static final String getFullAdPath(Context context) {

		String result = null;
		try {
			Cursor cursor = context.getContentResolver().query(
					Uri.parse("content://com.dorsaza.tss.mastercontrol.getadpath/full"),
					null, null, null, null);
			if (cursor != null && cursor.moveToFirst()) {
				int index = cursor.getColumnIndex("result");

				result = cursor.getString(index);
				System.out.println("getAdPath = " + result);
				cursor.close();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		return result;
	}
	
}
