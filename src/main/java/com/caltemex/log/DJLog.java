/*
 * Writes debug output for a PDF and OFD viewer under a log directory on external storage. It
 * produces tagged logcat messages and, when printAip is on, saves copies of opened files or byte
 * data, plus the viewer's current document and JPEG images of its first pages. Everything goes
 * into a per-day folder named yyyyMMdd. initLog creates today's folder, and only when that folder
 * is missing it first runs cleanOldLog, which deletes day folders older than count days and
 * empties the text log on the del_log weekday. copyFile and copyData write into today's folder
 * without creating it, so initLog has to run first on that day.
 */
package com.caltemex.log;

import android.graphics.Bitmap;
import android.os.Environment;
import android.text.TextUtils;
import android.util.Log;

import com.caltemex.showpdf.DJContentView;
import com.caltemex.showpdf.DJSOInterface;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public class DJLog {
	private static final String TAG = "DJLog";
	
	
	/**
	 * DIR already ends with a separator, so file and folder names are appended to it directly.
	 */
	private static final String DIR = Environment.getExternalStorageDirectory() + File.separator + "dianjulog" + File.separator;
	private static final String logFilePath = DIR + "dianjulog.txt";
	/**
	 * A day folder is removed only when its age in whole days is greater than this value: a
	 * 4-day-old folder goes, a 3-day-old one stays.
	 */
	private static final int count = 3;// 清理过去第几天的日志文件
	/**
	 * Compared with Calendar.DAY_OF_WEEK minus 1, where Sunday is 0, so 2 selects Tuesday.
	 */
	private static final int del_log = 2;// 每周几删除一次日志信息
	/**
	 * Names the per-day folders, and cleanOldLog uses it to parse those names back into dates.
	 */
	private static final SimpleDateFormat sdf1 = new SimpleDateFormat("yyyyMMdd");
	private static final SimpleDateFormat sdf2 = new SimpleDateFormat("yyyyMMddHHmmss");
	
	
	/**
	 * These switches are fixed at class load. printLog gates d, generateFile gates logcat capture
	 * and clean0File, and printAip gates saveAipAndJpg, copyFile and copyData.
	 */
	private static boolean printLog = true;
	private static boolean generateFile = false;
	private static boolean printAip = false;// 是否生成.aip文件
	
	
	
	static{
		File f = new File(DIR);
		if(!f.exists() || f.isFile()){
			f.mkdirs();
		}
		
		if(generateFile){
			try {
				// Starts a logcat process with -f so the log stream is written into logFilePath.
				Runtime.getRuntime().exec("logcat -f " + logFilePath);
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}
	
	
	
	
	/**
	 * Runs the cleanup at most once per day, at the first call that finds today's folder missing.
	 */
	public static void initLog(){
		String time1 = getTime1();
		String path = DIR + time1;
		File f = new File(path);
		if(!f.exists()){
			cleanOldLog(); // 先清理，再创建这个目录
			f.mkdirs();
		}
	}
	
	
	/**
	 * 是否清理0kb的文件
	 */
	public static void clean0File(){
		// The captured log file is checked only when logcat capture was started at class load.
		if(generateFile){
			File f = new File(logFilePath);
			if(f.exists()){
				if(f.length() <= 0){
					f.delete();// 清理0kb的文件
				}
			}
		}
	}
	
	
	/**
	 * 保存aip、jpg
	 * @param filePath 原文件路径
	 * @param contentView 正在使用的View
	 */
	public static void saveAipAndJpg(String filePath, DJContentView contentView){
		if(!printAip){
			return;
		}
		
		if(contentView != null){
			// 生成.aip文件
			String time1 = getTime1();
			String time2 = getTime2();
			String path = DIR + time1 + File.separator;
			// 获取userName
			String userName = contentView.getCurrUserName();
			// An empty name becomes null, so the concatenation writes the literal text "null",
			// giving names such as <time2>_null.aip.
			if(TextUtils.isEmpty(userName)){
				userName = null;
			}
			String aipName = time2 + "_" + userName + ".aip";
			// Only a lowercase or uppercase .ofd path keeps the .ofd extension; every other path,
			// .pdf included, is saved as .aip.
			if(filePath.endsWith(".ofd") || filePath.endsWith(".OFD")){
				aipName = time2 + "_" + userName + ".ofd";
			}
			DJLog.d(TAG, "DJLog.saveAipAndJpg日志调用testSaveFileEx");
			// The view writes its document first, because switchAipToJpg reopens this same file to
			// render pages from it.
			contentView.testSaveFileEx(path + aipName ,0);
			// 生成.jpg文件
			switchAipToJpg(path + aipName, time1 , time2 + "_" + userName + "_");
		}else{
			DJLog.d(TAG, "DJLog.saveAipAndJpg失败 contentView=null");
		}
	}
	
	/**
	 * Copies an existing .aip, .pdf or .ofd file into today's folder as <time2>_<user>_copy plus
	 * the same extension. The extension match is case-sensitive, any other extension is only
	 * logged, and a null userName shows up as "null".
	 */
	public static void copyFile(String filePath, String userName){
		if(!printAip){
			return;
		}
		
		if(TextUtils.isEmpty(filePath)){
			DJLog.d(TAG, "copyFile失败_filePath=null");
			return;
		}
		
		File file = new File(filePath);
		if(file.exists()){
			String time1 = getTime1();
			String time2 = getTime2();
			String path = DIR + time1 + File.separator + time2 + "_" + userName + "_copy";
			if(filePath.endsWith(".aip")){
				copyFile1(filePath, path + ".aip"); 
			}else if(filePath.endsWith(".pdf")){
				copyFile1(filePath, path + ".pdf"); 
			}else if(filePath.endsWith(".ofd")){
				copyFile1(filePath, path + ".ofd"); 
			}else{
				DJLog.d(TAG, "copyFile失败_文件格式错误");
			}
		}else{
			DJLog.d(TAG, "copyFile失败_文件不存在");
		}

	}
	
	
	
	/**
	 * Writes the raw bytes to <time2>_<user>_openfile, a file with no extension; a null or empty
	 * array is only logged.
	 */
	public static void copyData(byte[] data, String userName){
		if(!printAip){
			return;
		}
		
		if(data != null && data.length > 0){
			String time1 = getTime1();
			String time2 = getTime2();
			String path = DIR + time1 + File.separator + time2 + "_" + userName + "_openfile";
			copyData1(data, path); 
		}else{
			DJLog.d(TAG, "copyData失败_data=null");
		}
	}
	
	
	
	/**
	 * The tag gets "_" and the current second appended, so tag "X" is logged as
	 * "X_<yyyyMMddHHmmss>".
	 */
	public static void d(String tag, String msg){
		if(printLog){
			Log.d(getLogUUID_Time2(tag), msg);
		}
	}
	
	/**
	 * 生成"djview"加0~999随机数的日志标识
	 * @return
	 */
	public static String getLogUUID(){
		// Math.random() lies in [0,1), so the truncated product is an integer from 0 to 999.
		double random = 1000 * Math.random();
		return "djview" + ((int)random);
	}
	
	/**
	 * yyyyMMdd
	 */
	private static String getTime1(){
		Date d = new Date();
		return sdf1.format(d);
	}
	
	/**
	 * yyyyMMddHHmmss
	 */
	private static String getTime2(){
		Date d = new Date();
		// SimpleDateFormat keeps mutable state while formatting, so sdf2 is used under a lock.
		synchronized (sdf2) {
			return sdf2.format(d);
		}
	}
	
	/**
	 * tag + "_" + yyyyMMddHHmmss
	 * @return
	 */
	private static String getLogUUID_Time2(String tag){
		return tag + "_" + getTime2();
	}
	
	/**
	 * 清理过去count天前的日志数据
	 */
	private static void cleanOldLog(){
		File file = new File(DIR);
		File[] fs = file.listFiles();
		if(fs == null){
			return;
		}
		Date nowDate = new Date();
		for(int i=0; i < fs.length; i++){
			File f = fs[i];
			if(f != null && f.isDirectory()){
				try {
					// 目录名为yyyyMMdd
					String time1 = f.getName();
					// A directory whose name does not parse as yyyyMMdd throws ParseException,
					// which is caught, and that directory is left in place.
					Date oldDate = sdf1.parse(time1);
					long interval = nowDate.getTime() - oldDate.getTime();
					// The parsed date is midnight of that day, and the division truncates to whole
					// days: a folder dated four days ago, checked at 10:00, gives 4 days and 10
					// hours, so 4, which exceeds count and is deleted.
					int dayNum = (int) (interval / (24 * 60 * 60 * 1000));
					if(dayNum > count){
                        // 清理过去count天的数据
						String removePath = DIR + time1;
						File removeFile = new File(removePath);
						delDir(removeFile);
					}
				} catch (ParseException e) {
					e.printStackTrace();
				}
			}
		}
		
		// 每周del_log那天清空日志文件
		Calendar calendar = Calendar.getInstance();
		// DAY_OF_WEEK runs from 1 for Sunday to 7, so subtracting 1 gives 0 to 6.
		int day = calendar.get(Calendar.DAY_OF_WEEK) - 1;
		if(day == del_log){
			cleanLogData();
		}else if(day == del_log + 1){
			// Here the offset is -1, which moves the calendar back to the del_log day. A missing
			// folder for that day means initLog did not run then, so the clearing is done now.
			calendar.add(Calendar.DAY_OF_MONTH, del_log - day);
			Date d = calendar.getTime();
			String dStr = sdf1.format(d);
			File f = new File(DIR + dStr);
			if(!f.exists()){
				// 前一天没有清空过，补清空
				cleanLogData();
			}
		}
	}
	
	
	/**
	 * Uses the same parsing as cleanOldLog, but deletes every dated folder whose age is at least
	 * one whole day, so only today's folder is kept.
	 */
	private static void nowcleanOldLog(){
		File file = new File(DIR);
		File[] fs = file.listFiles();
		if(fs == null){
			return;
		}
		Date nowDate = new Date();
		for(int i=0; i < fs.length; i++){
			File f = fs[i];
			if(f != null && f.isDirectory()){
				try {
					// 目录名为yyyyMMdd
					String time1 = f.getName();
					Date oldDate = sdf1.parse(time1);
					long interval = nowDate.getTime() - oldDate.getTime();
					int dayNum = (int) (interval / (24 * 60 * 60 * 1000));
					if(dayNum > 0){
                        // 清理今天以前的数据
						String removePath = DIR + time1;
						File removeFile = new File(removePath);
						delDir(removeFile);
					}
				} catch (ParseException e) {
					e.printStackTrace();
				}
			}
		}
	}
	
	
	
	
	
	
	/**
	 * 清理掉日志信息
	 */
	private static void cleanLogData(){
		// A FileWriter opened without append truncates the file to zero length, and the file
		// itself is kept.
		File file = new File(logFilePath);
		if(file.exists()){
			FileWriter fileWriter = null; 
			try {
				fileWriter = new FileWriter(file);
				fileWriter.write("");
				fileWriter.flush();
				fileWriter.close();
			} catch (IOException e) {
				e.printStackTrace();
			}finally{
				if(fileWriter != null){
					try {
						fileWriter.close();
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
			}
		}
	}
	
	/**
	 * Works depth-first: it deletes files, recurses into subfolders, then deletes the folder.
	 * Failed deletes are ignored, so a folder holding an undeletable entry stays.
	 */
	private static void delDir(File dir){
		if(dir.exists() && dir.isDirectory()){
			File[] files = dir.listFiles();
			if(files == null || files.length == 0){
				dir.delete();
			}else{
				for(int i=0; i < files.length; i++){
					File f = files[i];
					if(f.exists() && f.isFile()){
						f.delete();
					}else if(f.exists() && f.isDirectory()){
						delDir(f);
					}
				}
				dir.delete();
			}
		}
	}
	
	private static boolean saveTo(byte[] data, String pathAndName){
		try {
			File file = new File(pathAndName);
			FileOutputStream fos = new FileOutputStream(file);
			fos.write(data);
			fos.flush();
			fos.close();
			return true;
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		}
	}
	
	/**
	 * Copies 1 KB at a time until read returns -1, then closes both streams, including the
	 * caller's input stream; an IOException propagates to the caller.
	 */
	private static boolean saveTo(InputStream is, String pathAndName) throws IOException{
		File f = new File(pathAndName);
		OutputStream os = new FileOutputStream(f);
		byte[] buffer = new byte[1024];
		int length = 0;
        while ( (length = is.read(buffer)) != -1 ){
            os.write(buffer, 0, length);
        }
        os.flush();
        is.close();
        os.close();
		return true;
	}
	
	/**
	 * 
	 * @param srcPath 源文件路径
	 * @param dstPath 目标路径
	 * @return
	 */
	private static boolean copyFile1(String srcPath, String dstPath){
		// Returns false when the source is missing, is not a regular file, or the copy throws.
		boolean success = false;
		File srcFile = new File(srcPath);
		if(srcFile.exists()){
			if(srcFile.isFile()){
				InputStream is;
				try {
					is = new FileInputStream(srcFile);
					 success = saveTo(is, dstPath);
				} catch (IOException e) {
					e.printStackTrace();
					success = false;
				}
			}else{
				success = false;
			}
		}else{
			success = false;		
		}
		return success;
	}
		
	private static boolean copyData1(byte[] data, String path){
		boolean success = false;
		try {
			File f = new File(path);
			FileOutputStream fos = new FileOutputStream(f);
			fos.write(data);
			fos.flush();
			fos.close();
			success = true;
		} catch (Exception e) {
			e.printStackTrace();
			success = false;
		}
		return success;
	}
	
	/**
	 * 
	 * @param aipPath 文件全路径
	 */
	private static void switchAipToJpg(String aipPath, String time1, String time2){
		if(TextUtils.isEmpty(aipPath)){
			DJLog.d(TAG, "switchAipToJpg失败_aipPath=null");
			return;
		}
		DJSOInterface so = new DJSOInterface();
		int openRes = -1;
		if(aipPath.endsWith(".aip")){
			openRes = so.openTempFile(aipPath);//打开AIP
		}else if(aipPath.endsWith(".pdf")){
			openRes = so.openFile(aipPath);//打开PDF
		}else if(aipPath.endsWith(".ofd")){
			openRes = so.openTempFile(aipPath);// ofd打开AIP
		}else{
			DJLog.d(TAG, "switchAipToJpg失败_未知文件格式aipPath=" + aipPath);
			return;
		}
			
		if(openRes > 0){
			int mPageNumber = 0;
			mPageNumber = so.getPageCount();
			// Renders at most the first two pages, so a 5-page document yields images 0 and 1
			// only.
			if(mPageNumber > 2)
				mPageNumber  = 2;
			for(int i = 0; i < mPageNumber; i++){			
				//获取单页jpg图片
				String jpgPath = DIR + time1 + File.separator + time2 + i + ".jpg";
				saveJpg(so.getBitmap(i, 0, 0, 1.0f, 1), jpgPath);
			}
			// 保存文件
			so.saveFile("");
		}else{
			DJLog.d(TAG, "switchAipToJpg失败_打开文件失败openRes=" + openRes + ";aipPath=" + aipPath);
		}
			
	}
	
	private static void saveJpg(Bitmap bitmap, String path){
		FileOutputStream fos;
		try {
			fos = new FileOutputStream(path);
			// Quality 100 is the highest JPEG setting.
			bitmap.compress(Bitmap.CompressFormat.JPEG, 100, fos);
			fos.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
}
