/*
 * Appends one human-readable line per user operation to a text file in the same external log
 * directory. The directory and an empty file are created at class load. Each printLog call builds
 * the line with handleCon and opens, appends and closes the file, and setRecordLog switches this
 * writing on or off.
 */
package com.caltemex.log;

import android.os.Environment;
import android.text.TextUtils;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;

public class DJOperateLog {
	private static String logDir = Environment.getExternalStorageDirectory() + File.separator + "dianjulog" + File.separator;
	private static String logFile = "dianjuoperatelog.txt";
	private static boolean flag = true;
	private static SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
	
	static{
		File f = new File(logDir);
		if(!f.exists()){
			f.mkdirs();
		}
		File file = new File(logDir, logFile);
		if(!file.exists()){
			try {
				file.createNewFile();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}
	
	public static void printLog(String preContent, String userName, String endContent){
		if(!flag){
			return;
		}
		if(TextUtils.isEmpty(userName)){
			// A null or empty user is recorded as a fixed placeholder text.
			userName = "未登录";
		}
		String content = handleCon(preContent, userName, endContent);
		try {
			File file = new File(logDir, logFile);
			FileOutputStream fos = new FileOutputStream(file, true);
			// getBytes uses the platform default charset, which is UTF-8 on Android.
			fos.write(content.getBytes());
			fos.flush();
			fos.close();
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
	
	private static String handleCon(String preContent, String userName, String endContent){
		String time = df.format(new Date());
		// Lines look like "<pre>--yyyy-MM-dd HH:mm:ss: 用户<name>,<end>", each ending with a
		// newline.
		return preContent + "--" + time + ": 用户<" + userName + ">," + endContent + "\n";
	}
	
	public static void setRecordLog(boolean record){
		flag = record;
	}
	
	/**
	 * The same path the static block creates.
	 */
	public static String getLogFilePath(){
		return logDir + logFile;
	}
}
