/*
 * Keeps string values Base64-encoded in a private SharedPreferences store, and keeps a serial
 * number as a Base64 text file under external storage. decodeValue turns stored Base64 back into
 * UTF-8 text. It is also applied to the class constants to build the preferences name and the
 * folder paths. getNO reads the current file first and falls back to the older location. When only
 * the older file has a value, getNO rewrites that value through putNO so later reads find it in
 * the current file.
 */
package com.caltemex.showpdf;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Environment;
import android.text.TextUtils;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;

import srvSeal.Base64;

public class AppCache {
	
	private SharedPreferences preferences;
	/**
	 * Root of external storage with a trailing separator; both serial-number folders are appended
	 * to it.
	 */
	private final static String SD = Environment.getExternalStorageDirectory()+File.separator;
	private final static String CHARSET = "utf-8";
	private final static String POS = "";
	private final static String DJCONFIG = "";
	
	public final static String SERIAL_NO = "SERIAL_NO";
	
	private final static String POS_OLD = "";
	
	public AppCache(Context context) {
		super();
		// The store name is produced by decodeValue, so DJCONFIG must hold Base64 text.
		preferences = context.getSharedPreferences(decodeValue(DJCONFIG), Context.MODE_PRIVATE);
	}
	
	/**
	 * 获取缓存数据
	 * @param key
	 * @return
	 */
	public String getSP(String key) {
		String result = preferences.getString(key, "");
		// A missing entry comes back as "" without going through decodeValue.
		if (TextUtils.isEmpty(result)) {
			return result;
		}
		return decodeValue(result);
	}
	
	/**
	 *  缓存存数据
	 * @param key
	 * @param val
	 */
	public void putSP(String key, String val) {
		// Null or empty values are ignored, so putSP cannot clear a key and the earlier value
		// stays.
		if (TextUtils.isEmpty(val)) {
			return;
		}
		try {
			String result = Base64.encodeToString(val.getBytes(CHARSET));
			SharedPreferences.Editor edit = preferences.edit();
			edit.putString(key, result);
			edit.commit();
		} catch (IOException e) {
			//unHappen
		}
	}
	
	/**
	 * 获取解码后的值
	 * @param val
	 * @return
	 */
	private static String decodeValue(String val) {
		// Empty input and undecodable input (decode returning null) both yield "", so callers
		// cannot tell a missing value from a corrupt one.
		if (TextUtils.isEmpty(val)) {
			return "";
		}
		try {
			byte[] bytes = Base64.decode(val);
			if (bytes == null) {
				return "";
			}
			return new String(bytes, CHARSET);
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
			return "";
		}
	}
	
	@SuppressWarnings("unused")
	private void testPrint(String text) {
		try {
			String val = Base64.encodeToString(text.getBytes(CHARSET));
			System.out.println(text + "=" + val);
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
			System.out.println(text + "=null");
		}
	}
	
	public String getNO() {
		String result = getNewNO();
		if (!TextUtils.isEmpty(result)) {
			return result;
		}
		result = getOldNO();
		if (TextUtils.isEmpty(result)) {
			return "";
		}
		// Copies the old value into the current file before returning it.
		putNO(result);
		return result;
	}

	private String getNewNO() {
		File file = new File(SD + decodeValue(POS), decodeValue(""));
		// A missing or zero-length file counts as having no number.
		if (!file.exists() || file.length() <= 0) {
			return "";
		}
		try {
			InputStream inputStream = new FileInputStream(file);
			ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
			byte buffer[] = new byte[2048];
			int len = 0;
			while ((len = inputStream.read(buffer)) != -1) {
				outputStream.write(buffer, 0, len);
			}
			inputStream.close();
			outputStream.close();
			byte[] byteData = outputStream.toByteArray();
			return decodeValue(new String(byteData));
		} catch (IOException e) {
			e.printStackTrace();
			return "";
		}
	}
	
	private String getOldNO() {
		File file = new File(SD + decodeValue(POS_OLD), decodeValue(""));
		if (!file.exists() || file.length() <= 0) {
			return "";
		}
		try {
			InputStream inputStream = new FileInputStream(file);
			ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
			byte buffer[] = new byte[2048];
			int len = 0;
			while ((len = inputStream.read(buffer)) != -1) {
				outputStream.write(buffer, 0, len);
			}
			inputStream.close();
			outputStream.close();
			byte[] byteData = outputStream.toByteArray();
			return decodeValue(new String(byteData));
		} catch (IOException e) {
			e.printStackTrace();
			return "";
		}
	}
	
	public void putNO(String val) {
		try {
			File directory = new File(SD + decodeValue(POS));
			File file = new File(SD + decodeValue(POS), decodeValue(""));
			// The folder is created first because createNewFile fails when the parent directory
			// does not exist.
			if (!directory.exists()) {
				directory.mkdirs();
			}
			if (!file.exists()) {
				file.createNewFile();
			}
			
			String sn = "";
			// An empty val writes an empty file, and getNewNO then treats that file as absent.
			if (!TextUtils.isEmpty(val)) {
				sn = Base64.encodeToString(val.getBytes(CHARSET));
			}
			// Opening without append truncates the file, so it holds only the latest number.
			FileOutputStream fileOutputStream = new FileOutputStream(file);
			fileOutputStream.write(sn.getBytes());
			fileOutputStream.flush();
			fileOutputStream.close();
		} catch (IOException e) {
			
		}
	}
	
}
