/*
 * Wraps one SrvSealUtil engine instance and forwards document work to its current handle,
 * obj.objID. The work covers opening PDF, AIP and OFD files or byte arrays, filling fields,
 * merging, rendering pages to bitmaps, adding seals, and listing, classifying and verifying
 * annotation nodes and seals. Most compound methods run in the same order: set an optional font
 * path, open the document, log in, do the work, save to a target path, and usually end with an
 * empty-path saveFile. A second group builds a device identifier, caches it through AppCache, and
 * checks licence strings, either against InternalUtil storage or by fetching them from a server
 * with HTTP POST. Results are mostly the engine's integer codes, where the code treats 1 as
 * success, plus local negative codes for failed preconditions.
 */
package com.caltemex.showpdf;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Build;
import android.os.Environment;
import android.os.StrictMode;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.Log;

import com.caltemex.bean.NameValue;
import com.caltemex.log.DJLog;
import com.caltemex.log.DJOperateLog;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.InvocationTargetException;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.NetworkInterface;
import java.net.ProtocolException;
import java.net.SocketException;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import srvSeal.SrvSealUtil;

/**
 * 印章平台接口，封装了 SrvSealUtil 的常用操作
 */
public class DJSOInterface {
	/**
	 * Tag passed as the first argument to the DJOperateLog.printLog and DJLog.d calls throughout
	 * the class.
	 */
	private String LOG_UUID = "DJSOInterface";
	
	/**
	 * Resolved once per instance; only main builds paths from it.
	 */
	private String sdcardPath = Environment.getExternalStorageDirectory().getAbsolutePath();
	/**
	 * Shared state for every method: each call passes obj.objID and reads obj.numPages, so one
	 * instance works on one open document at a time. An open should be followed by its save before
	 * another open on the same instance.
	 */
	private SrvSealUtil obj = new SrvSealUtil();
	
	public DJSOInterface() {
		
	}
	
	/**
	 * Used for field values and also for settings keys, such as SET_FONTFILES_PATH before opening
	 * and ADD_FORCETYPE_VALUE6 before pasting nodes.
	 */
	public int setValue(String key, String value) {
		return obj.setValue(obj.objID, key, value);
	}
	public int setValueEx(String key, int index, int type, String value) {
		return obj.setValueEx(obj.objID, key, index, type, value);
	}
	public int insertEmbFile(String key, String name, int pageIndex,int annotYPos,int annotXPos){
		return obj.insertEmbFile(obj.objID, key, name, pageIndex,annotYPos,annotXPos);
	}
	/**
	 * openTempFile is the open used in this class for AIP and OFD files, and for PDF in auditFile,
	 * setData, mergeFile and pasteNodesAndSaveFile. Callers treat a result <= 0 as failure.
	 */
	public int openTempFile(String fileName) {
		System.gc();
		return obj.openTempFile(fileName);
	}
	
	public int openTempFile(byte[] bb) {
		System.gc();
		return obj.openTempFile(bb);
	}
	
	/**
	 * openFile is used for PDF in getPageCount(String) and checkFile, and for every non-".aip"
	 * path in getPageWH. As with openTempFile, callers treat a result <= 0 as failure.
	 */
	public int openFile(String fileName) {
		System.gc();
		return obj.openFile(fileName);
	}
	
	public int openFile(byte[] bb) {
		System.gc();
		return obj.openFile(bb);
	}
	
	/**
	 * 以临时文件方式打开后立即关闭，返回打开结果
	 * @param filename
	 * @return
	 */
	public int checkAipFile(String filename) {
		// The empty-path save runs even when the open failed, unlike auditFile, which saves only
		// when the open result is positive.
		int res = obj.openTempFile(filename);
		obj.saveFile(obj.objID, "");
		return res;
	}
	
	/**
	 * 以临时文件方式打开后立即关闭，返回打开结果
	 * @param bb
	 * @return
	 */
	public int checkAipFile(byte[] bb) {
		int res = obj.openTempFile(bb);
		obj.saveFile(obj.objID, "");
		return res;
	}
	
	/**
	 * 打开文件后立即关闭，返回打开结果
	 * @param filename
	 * @return
	 */
	public int checkFile(String filename) {
		int res = obj.openFile(filename);
		obj.saveFile(obj.objID, "");
		return res;
	}
	
	/**
	 * 打开文件后立即关闭，返回打开结果
	 * @param bb
	 * @return
	 */
	public int checkFile(byte[] bb) {
		int res = obj.openFile(bb);
		obj.saveFile(obj.objID, "");
		return res;
	}
	
	/**
	 * 检查文件是否存在且非空，按扩展名打开后关闭，返回打开结果
	 * @param filename
	 * @return
	 */
	public int auditFile(String filename) {
		// Local codes come before any engine call: -999 means the path is missing, -998 means it
		// is not a regular file, -997 means the file is zero bytes, and -1000 means the extension
		// is unsupported. Only all-lowercase or all-uppercase extensions match, so "a.Pdf" returns
		// -1000 without opening.
		File file = new File(filename);
		if (!file.exists()) {
			return -999;
		}
		if (!file.isFile()) {
			return -998;
		}
		if (!(file.length()>0L)) {
			return -997;
		}
		int res = -1000;
		if (filename.endsWith(".pdf") || filename.endsWith(".PDF")) {
			res = obj.openTempFile(filename);
		} else if (filename.endsWith(".aip") || filename.endsWith(".AIP")) {
			res = obj.openTempFile(filename);
		} else if (filename.endsWith(".ofd") || filename.endsWith(".OFD")) {
			res = obj.openTempFile(filename);
		}
		// A failed open is returned as is, with no save issued for it.
		if (res > 0) {
			obj.saveFile(obj.objID, "");
		}
		return res;
	}
	
	/**
	 * Every caller in this class treats 1 as a successful login; setData and mergeFile use level
	 * 4, while pasteNodesAndSaveFile uses level 2.
	 */
	public int login(String userId, int auth,String date) {
		return obj.login(obj.objID, userId, auth, date);
	}
	
	/**
	 * Writes every entry to the current document. Per-entry results are only printed, and the
	 * method returns 1 for an empty map and for a non-empty one alike.
	 */
	public int setModelData(Map<String,String> map) {
		if (!map.isEmpty()) {
			String noteid,value;
			int res;
			for (Iterator<String> iterator = map.keySet().iterator(); iterator
					.hasNext();) {
				noteid = iterator.next();
				value = map.get(noteid);
				res = obj.setValue(obj.objID, noteid, value);
				System.out.println("obj.res:"+res);
			}
			return 1;
		} else {
			return 1;
		}
	}
	
	/**
	 * Works on a fresh DJSOInterface, so this instance's open document is untouched. The result is
	 * false when the source is missing, the map is null or empty, the open returns <= 0 (no save
	 * is issued then), or the login is not 1 (then an empty-path save runs). Otherwise it writes
	 * every entry, saves to savePdfPath and returns true.
	 */
	public boolean setData(String pdfpath, Map<String,String> map,String savePdfPath,String fontPath) {
		File pdffile = new File(pdfpath);
		boolean exists = pdffile.exists();
		if (exists && null != map && map.size()>0) {
			DJSOInterface djsoi = new DJSOInterface();
			if (!TextUtils.isEmpty(fontPath)) {
				djsoi.setValue("SET_FONTFILES_PATH", fontPath);
			}
			int res = djsoi.openTempFile(pdfpath);
			if (res<=0) {
				return false;
			}
			res = djsoi.login("HWSEALDEMO", 4, "");
			if (res == 1) {
				String noteid;
				String value;
				for (Iterator<String> iterator = map.keySet().iterator(); iterator
						.hasNext();) {
					noteid = iterator.next();
					value = map.get(noteid);
					djsoi.setValue(noteid, value);
				}
				djsoi.saveFile(savePdfPath);
				return true;
			}
			djsoi.saveFile("");
		}
		return false;
	}
	
	/**
	 * 合并PDF
	 * @param pdffile 待合并文件路径
	 * @param atPage 目标位置
	 * @return
	 */
	public int mergeFile(String pdffile,int atPage) {
		// Refreshes the cached obj.numPages after the merge, so getPageCount() and the page-range
		// check in getBitmap see the new total.
		int res = obj.mergeFile(obj.objID, pdffile, atPage);
		obj.numPages = obj.getPageCount(obj.objID);
		return res;
	}
	
	/**
	 * 合并PDF并保存文件
	 * @param pdfpaths 待合并文件路径
	 * @param savepdfpath 保存文件路径
	 * @param fontPath 字体文件路径
	 * @return 是否合并成功
	 * @throws IOException 异常
	 */
	public boolean mergeFile(List<String> pdfpaths, String savepdfpath, String fontPath) throws IOException {
		// With one path, it copies the file byte for byte and skips the engine. With several, it
		// opens the first, logs in, appends each remaining file at the current page count, then
		// saves. Example: A (2 pages), B (3) and C (1) give B inserted at 2, a count of 5, then C
		// inserted at 5.
		File pdffile = null;
		int res;
		int k = 1;
		if (pdfpaths == null||pdfpaths.size()<=0) {
			return false;
		}
		if (pdfpaths.size()==1) {
			pdffile = new File(pdfpaths.get(0));
			if (pdffile.exists()) {
				// Copies the single file directly; a missing file returns false without creating
				// the target.
				InputStream in = new FileInputStream(pdffile);  
				OutputStream out = null;
				try {
					out = new FileOutputStream(savepdfpath);  
					byte[] buffer = new byte[1444];  
					int len = 0;  
					while ((len = in.read(buffer)) != -1) {  
					    out.write(buffer, 0, len);  
					}  
				} finally {
					// Runs even when opening the output fails, so the input stream is still
					// closed; the output is closed only if it was created.
					in.close();
					if (out != null) {
						out.close();
					}
				}
				return true;
			}
			return false;
		}
		if (!TextUtils.isEmpty(fontPath)) {
			setValue("SET_FONTFILES_PATH", fontPath);
		}
		String ownerCode = "ameZCcJeZg3P6K7IsySDw4NdDKRjRLEJ+ZocTzUD2A4=";
		// Called before the open. Its result is not checked, so a failed verification does not
		// stop the merge here.
		verifyUc(ownerCode);//合并文档调用
		res = openTempFile(pdfpaths.get(0));
		DJOperateLog.printLog(LOG_UUID, "", "DJSOInterface_mergeFile_openTempFile_res="+res+"_"+pdfpaths.get(0));
		DJLog.d("caltemex2", "openres = "+res);
		if (res<=0) {
			return false;
		}
		res = login("HWSEALDEMO",4,"");
		DJLog.d("chimingxing", "loginRes = "+res);
		// On a failed login, an empty-path save ends the opened document before returning false.
		if (res!=1) {
			saveFile("");
			DJOperateLog.printLog(LOG_UUID, "HWSEALDEMO", "DJSOInterface_mergeFile_saveFile_loginRes="+res+"_"+pdfpaths.get(0));   
			return false;
		}
		// k starts at 1 because index 0 is the base document already open. Any merge result other
		// than 1 ends the document and stops the loop.
		while(k<pdfpaths.size()) {
			res=mergeFile(pdfpaths.get(k), getPageCount());
			DJLog.d("chimingxing", "mergeRes = "+res);
			if (res!=1) {
				saveFile("");
				DJOperateLog.printLog(LOG_UUID, "HWSEALDEMO", "DJSOInterface_mergeFile_saveFile_mergeRes="+res+"_"+pdfpaths.get(0));   
				return false;
			}
			k++;
		}
		// Saves with saveFileEx mode 1, where saveFile uses mode 0. Only a result of 1 counts as
		// success.
		res = obj.saveFileEx(obj.objID, savepdfpath, 1);
		DJLog.d("chimingxing", "saveRes = "+res);
		DJOperateLog.printLog(LOG_UUID, "HWSEALDEMO", "DJSOInterface_mergeFile_saveFile_over="+res+"_"+pdfpaths.get(0));   
		return res == 1;
	}
	
	/**
	 * For a non-empty path, it saves with mode 0 and, on success, checks that the file is not zero
	 * bytes, retrying through addSave if it is. The empty-path save always follows, and the save
	 * or retry code is returned. An empty path only performs the empty-path save.
	 */
	public int saveFile(String path) {
		if (!TextUtils.isEmpty(path)) {
			int res = obj.saveFileEx(obj.objID, path, 0);
			DJLog.d("caltemex", "DJSOInterface_saveFile_res="+res);
			if (res==1) {
				// checkFileData returns -1 for a missing file, 1 for a non-empty one and -2 for
				// zero bytes. Only -2 triggers a retry, so a missing file after a reported success
				// still returns 1.
				int checkres = checkFileData(path);
				if (checkres==-2) {
					//文件长度为0
					Log.d("caltemex", "saveFile_第1次检查文件0kb");
					Log.d("caltemex", "saveFile_addSave_1");
					res = addSave(path);
					Log.d("caltemex", "saveFile_addSave_2");
				}
			}
			obj.saveFile(obj.objID, "");
			return res;
		} else {
			return obj.saveFile(obj.objID, "");
		}
	}
	
	private int checkFileData(String filename) {
		File file = new File(filename);
		if (!file.exists()) {
			return -1;
		}
		if (file.length()>0L) {
			return 1;
		} else {
			return -2;
		}
	}
	
	/**
	 * Deletes the target and saves again. If the file is still zero bytes, an ".aip"/".AIP" target
	 * is rewritten from getTempFile's bytes, and any other target returns -901. The fallback codes
	 * are -902 for no data, -903 for zero bytes again, -904 for a missing file and -905 for a
	 * write failure. If the second save left a non-empty or missing file, its saveFileEx result is
	 * returned.
	 */
	private int addSave(String pdfpath) {
		delFile(pdfpath);
		int res = obj.saveFileEx(obj.objID, pdfpath, 0);
		int checkres = checkFileData(pdfpath);
		if (checkres==-2) {
			Log.d("caltemex", "addSave_第2次检查文件0kb");
			if (pdfpath.endsWith(".aip") || pdfpath.endsWith(".AIP")) {
				Log.d("caltemex", "addSave_是AIP，采用数据流再存储一次");
				// Runs while the document is still open, because saveFile issues its empty-path
				// save only after addSave returns.
				byte[] aipdata = getTempFile();
				if (null!=aipdata && aipdata.length>0) {
					delFile(pdfpath);
					boolean saveTo = saveTo(aipdata, pdfpath);
					if (saveTo) {
						checkres = checkFileData(pdfpath);
						if (checkres==-2) {
							Log.d("caltemex", "addSave_第3次检查文件0kb");
							res= -903;
						} else if (checkres==-1) {
							Log.d("caltemex", "addSave_第3次检查文件不存在");
							res = -904;
						} else {
							res = 1;
						}
					} else {
						Log.d("caltemex", "addSave_saveTo写文件异常");
						res = -905;
					}
				} else {
					Log.d("caltemex", "addSave_aipdata=null");
					res = -902;
				}
			} else {
				Log.d("caltemex", "addSave_非AIP文件，保存结束");
				res = -901;
			}
		}
		return res;
	}
	private void delFile(String savepdfpath) {
		File file = new File(savepdfpath);
		if (file.exists()) {
			file.delete();
		}
	}
	/**
	 * Any exception while opening or writing the stream is printed and turned into false.
	 */
	private boolean saveTo(byte[] data, String savepdfpath) {
		try {
			File file = new File(savepdfpath);
			FileOutputStream fileOutput = new FileOutputStream(file);
			fileOutput.write(data);
			fileOutput.flush();
			fileOutput.close();
			return true;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return false;
	}
	
	/**
	 * Returns the engine's getAIPData bytes for the open document; addSave uses them as the stream
	 * fallback for AIP targets.
	 */
	public byte[] getTempFile() {
		return obj.getAIPData(obj.objID);
	}   
	
	/**
	 * Returns the engine's getData bytes for the open document, as opposed to the AIP data from
	 * getTempFile.
	 */
	public byte[] getFile() {
		return obj.getData(obj.objID);
	}   
	
	/**
	 * Returns the cached obj.numPages field rather than querying the engine; mergeFile(String,int)
	 * is the method here that refreshes it.
	 */
	public int getPageCount() {
		return obj.numPages;
	}
	
	/**
	 * Returns -999 for an unrecognised extension and the open result when it is <= 0. PDF files
	 * use openFile, while AIP and OFD files use openTempFile.
	 */
	public int getPageCount(String pdfpath) {
		int res = -999;
		if (pdfpath.endsWith(".aip") || pdfpath.endsWith(".AIP")) {
			res = openTempFile(pdfpath);
		} else if (pdfpath.endsWith(".pdf") || pdfpath.endsWith(".PDF")) {
			res = openFile(pdfpath);
		} else if (pdfpath.endsWith(".ofd") || pdfpath.endsWith(".OFD")) {
			res = openTempFile(pdfpath);
		}
		if (res<=0) {
			return res;
		}
		// Read after the open succeeds, then the empty-path save ends the document, so the
		// instance holds no document afterwards.
		int pageCount = getPageCount();
		saveFile("");
		return pageCount;
	}
	
	public int cancelDrawPage() {
		return obj.cancelDrawPage(obj.objID);
	}
	
	/**
	 * Reads the identifier cached by getNO and, if that is empty, computes it and stores it with
	 * putNO. An empty computed value is not cached, so it is recomputed on the next call. This
	 * cache is separate from the SERIAL_NO entry used by getserialno.
	 */
	public String getserialnoEx(Context context) {
		AppCache appCache = new AppCache(context);
		String IMEI = appCache.getNO();
		System.out.println("getserialnoEx1_"+IMEI);
		if (!TextUtils.isEmpty(IMEI)) {
			return IMEI;
		} else {
			IMEI = getSerialId(context);
			System.out.println("getserialnoEx2_"+IMEI);
			if (!TextUtils.isEmpty(IMEI)) {
				appCache.putNO(IMEI);
			}
			return IMEI;
		}
	}
	
	/**
	 * The application label and package name are only used in printed diagnostics. The identifier
	 * is cached under the SERIAL_NO key, and only a non-empty one is stored.
	 */
	public String getserialno(Context context){
		AppCache appCache = new AppCache(context);
		String packageName = context.getApplicationInfo().packageName;
		int labelRes = context.getApplicationInfo().labelRes;
		String applicationName = context.getResources().getString(labelRes);
		String IMEI = appCache.getSP("SERIAL_NO");
		System.out.println(applicationName+"_"+packageName+"_getserialno1_"+IMEI);
		if (!TextUtils.isEmpty(IMEI)) {
			return IMEI;
		} else {
			IMEI = getSerialId(context);
			System.out.println(applicationName+"_"+packageName+"_getserialno2_"+IMEI);
			if (!TextUtils.isEmpty(IMEI)) {
				appCache.putSP("SERIAL_NO", IMEI);
			}
			return IMEI;
		}
	}
	
	// 依次尝试 IMEI、设备号、MAC 地址、ANDROID_ID、序列号
	private String getSerialId(Context context) {
		// Tries each source in order until one is non-empty: a reflective getImei(0), then
		// getDeviceId, the wlan0 MAC, ANDROID_ID, and finally Build.SERIAL. A SecurityException
		// thrown inside getImei arrives wrapped in InvocationTargetException, so it also falls
		// back to getDeviceId.
		String IMEI = "";
		TelephonyManager tm = (TelephonyManager) context
				.getSystemService(Context.TELEPHONY_SERVICE);
		if (tm!=null) {
			Class c = tm.getClass();
			try {
				IMEI = (String) c.getDeclaredMethod("getImei", int.class).invoke(tm, 0);
			} catch (IllegalArgumentException e) {
				IMEI = getDeviceId(context);
			} catch (IllegalAccessException e) {
				IMEI = getDeviceId(context);
			} catch (InvocationTargetException e) {
				IMEI = getDeviceId(context);
			} catch (NoSuchMethodException e) {
				IMEI = getDeviceId(context);
			}
		}
		// getDeviceId can return null on a SecurityException or "" when there is no telephony
		// service. The checks below use isEmpty, which treats null and "" alike.
		if (IMEI ==null || IMEI.equals("")){
			IMEI = getDeviceId(context);
		}
		if (TextUtils.isEmpty(IMEI)) {
			IMEI =  getMacAddress();
		} 
		// The literal string "null" is also treated as no value before falling through to
		// ANDROID_ID.
		if(TextUtils.isEmpty(IMEI) || "null".equals(IMEI)){
			IMEI = Settings.Secure.getString(context.getContentResolver(),
	                Settings.Secure.ANDROID_ID);
		}
		if (TextUtils.isEmpty(IMEI) || "null".equals(IMEI)) {
			IMEI = Build.SERIAL;
		}
		return IMEI;
	}
	
	/**
	 * Looks only at the interface named wlan0, compared case-insensitively. Returns "" when no
	 * such interface exists, when it has no hardware address, or on a SocketException.
	 */
	private String getMacAddress(){
        String mac = "";
        try {
            for (NetworkInterface intf : Collections.list(NetworkInterface.getNetworkInterfaces())) {
                if (!intf.getName().equalsIgnoreCase("wlan0")){
                    continue;
                }
                byte[] macBytes = intf.getHardwareAddress();
                if(macBytes == null){
                    return "";
                }
 
                StringBuilder sb = new StringBuilder();
                for (byte b : macBytes) {
                    // For a Byte, %02X prints the unsigned value in two uppercase digits. For
                    // example, bytes 0x0A and 0xAB (-85) give "0A:AB:" before the trailing colon
                    // is removed.
                    sb.append(String.format("%02X:",b));
                }
                if(sb.length()>0){
                    sb.deleteCharAt(sb.length()-1);
                }
 
                mac = sb.toString();
                break;
            }
        } catch (SocketException e) {
            e.printStackTrace();
        }
        return mac;
    }
	
	/**
	 * Returns "" when there is no telephony service and null when the call throws a
	 * SecurityException; callers must handle both.
	 */
	private String getDeviceId(Context context) {
		try {
			TelephonyManager tm = (TelephonyManager) context
					.getSystemService(Context.TELEPHONY_SERVICE);
			return tm != null ? tm.getDeviceId() : "";
		} catch (SecurityException e) {
			// 无权限时返回 null
		}
		return null;

	}
	
	/**
	 * Uses the SERIAL_NO-cached identifier from getserialno and prefixes the licence with "STR:".
	 * Returns -1 without verifying when the identifier is null; the identifier and licence are
	 * written to the operation log.
	 */
	public int verifyLic(Context context,String lic) {
		int res=-1;
		String IMEI = getserialno(context);
		if (null != IMEI) {
			res = obj.verifyLic(IMEI, "STR:"+lic);
		}
		DJOperateLog.printLog(LOG_UUID, "verifyLic", "_verifyLic="+res+"_"+IMEI+";"+lic);
		return res;
	}
	
	/**
	 * Verifies against the fixed identifier "Universal code" instead of the device identifier, and
	 * logs the code passed in.
	 */
	public int verifyUc(String uc) {
		int res = obj.verifyLic("Universal code", "STR:"+uc);
		DJOperateLog.printLog(LOG_UUID, "verifyUc", "_verifyUc="+res+"_Universal code;"+uc);
		return res;
	}
	
	/**
	 * Returns null when no document is open (objID <= 0) or pageIndex is outside 0..numPages-1.
	 * The requested size overrides scale: with both sides given, the smaller ratio wins. Example:
	 * a 600x800 page and a 300x300 request give ratios 0.5 and 0.375, so scale 0.375 and a 225x300
	 * bitmap. With neither side given, the caller's scale is used, and null is returned if it is
	 * <= 0.
	 */
	public Bitmap getBitmap(int pageIndex,int pageWidth, int pageHeight,
            float scale, int drawStamp) {
		if(obj.objID<=0 || pageIndex<0 || pageIndex>obj.numPages-1) {
			return null;
		}
		obj.gotoPageNew(pageIndex);
		float curpagewidth = obj.getPageWidth(obj.objID);
		float curpageheight = obj.getPageHeight(obj.objID);
		if (pageWidth > 0 && pageHeight > 0) {
			float f1 = pageWidth / curpagewidth;
			float f2 = pageHeight / curpageheight;
			if (f2 < f1)
				scale = f2;
			else
				scale = f1;
		} else if (pageWidth > 0 && pageHeight <= 0) {
			scale = pageWidth / curpagewidth;
		} else if (pageWidth <= 0 && pageHeight > 0) {
			scale = pageHeight / curpageheight;
		} else if (scale <= 0) {
			return null;
		}
	
		int bitmapWidth = (int) (curpagewidth * scale);
		int bitmapHeight = (int) (curpageheight * scale);
	
		Bitmap bitmap = Bitmap.createBitmap(bitmapWidth, bitmapHeight,
				Bitmap.Config.ARGB_8888);
		// Fills the bitmap white with no alpha before the engine draws onto it.
		bitmap.setHasAlpha(false);
		bitmap.eraseColor(Color.parseColor("#ffffff"));
		// Page info must be set before attaching the bitmap, and the bitmap is detached after
		// drawing. drawStamp 2 selects drawAndroidPage, and any other value selects
		// drawDraftPageEx.
		obj.setAndroidPageInfo(obj.objID, scale, scale, 0, 0, bitmapWidth, bitmapHeight);
		obj.attachPageBmp(bitmap, obj.objID);
		if (drawStamp==2) {
			obj.drawAndroidPage(obj.objID);
		} else {
			obj.drawDraftPageEx(obj.objID,0,0);
		}
		obj.detachPageBmp(bitmap, obj.objID);
	
		return bitmap;
	}
	
	/**
	 * Network failures propagate as IOException. Empty parameters, a non-200 response, a body
	 * without the "android:" prefix, or an "android:x-"/"android:X-" body all return "error-"
	 * strings, and an empty body returns null. A successful body is returned whole, with the
	 * "android:" prefix kept, unlike registLic.
	 */
	public String getLicStrOnline(String baseUrl, String mngId,
            String machineInfo) throws IOException {
		String rs = null;
		if (baseUrl == null || baseUrl.equals("") || mngId == null || mngId.equals("") || machineInfo == null || machineInfo.equals("") ){
			return "error-未能生成返回信息,参数有空值";
		}
		String sUrl = baseUrl + "/KeyAuth/manage/getLicAndriod.jsp";  
		// Permits all operations for the calling thread's StrictMode policy, so the blocking
		// network call below is not rejected when run on the main thread.
		StrictMode.ThreadPolicy policy =new StrictMode.ThreadPolicy.Builder().permitAll().build();
		StrictMode.setThreadPolicy(policy);  
		URL url = new URL(sUrl); 
		HttpURLConnection conn = (HttpURLConnection) url.openConnection();  
		conn.setConnectTimeout(10*1000);   
		conn.setRequestMethod("POST"); 
		// The form body is URL-encoded UTF-8 with ASCII keys, so its character count used for
		// Content-Length equals its byte count.
		String reqParam = "machineInfo=" + URLEncoder.encode(machineInfo, "UTF-8")+"&mng_id="+ URLEncoder.encode(mngId, "UTF-8");
		conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded"); 
		conn.setRequestProperty("Content-Length", reqParam.length()+""); 
		conn.setDoOutput(true);
		OutputStream outStream = conn.getOutputStream();  
  
		outStream.write(reqParam.getBytes());  
		outStream.flush();  
		outStream.close();  
		int code = conn.getResponseCode();  
		if (code == 200) {
			InputStream inStream = conn.getInputStream();  
		    ByteArrayOutputStream baos = new ByteArrayOutputStream();  
		    byte[] buffer = new byte[1024];  
		    int len = 0;  
		    while ((len = inStream.read(buffer)) != -1) {  
		        baos.write(buffer, 0, len);  
		    }  
		    inStream.close();  
		    baos.close();  
		    byte[] data = baos.toByteArray();  
		    // Decoded with the platform default charset.
		    rs = new String(data);
		    if (TextUtils.isEmpty(rs)) {
				return null;
			} else if (rs.startsWith("android:")) {
				if (rs.startsWith("android:x-")||rs.startsWith("android:X-")) {
					return "error-"+rs;
				}
			} else {
				rs = "error-"+rs;
			}
		} else {
			rs = "error-未能生成返回信息,服务器返回code="+code;
			return rs;
		}
		
		return rs;
	}
	
	/**
	 * Returns "ok" on success, otherwise a string starting with "fail" or "x-". It first checks
	 * for a device identifier and a userId, then tries the licence stored locally. Only if that
	 * fails and baseUrl is set does it fetch a licence online, verify it, and store it.
	 */
	public String getLicOnline(Context context,String baseUrl,String userId) {
		DJOperateLog.printLog(LOG_UUID, "DJSOInterface", "getLicOnline_userId="+userId);
		String authStr = null;
		String machineInfo = getserialno(context);
		if (TextUtils.isEmpty(machineInfo)){
			authStr = "fail_空的设备号";
			DJLog.d(LOG_UUID, "getLicOnline="+authStr);
			DJOperateLog.printLog(LOG_UUID, "DJSOInterface", "getLicOnline_res="+authStr);
			return authStr;
		}
		
		if(TextUtils.isEmpty(userId)){
			authStr = "x-参数userId不能为空值";
			DJLog.d(LOG_UUID, "getLicOnline_RES="+authStr);
			DJOperateLog.printLog(LOG_UUID, "DJSOInterface", "getLicOnline_res="+authStr);
			return authStr;
		}
		
		int verifyLicById = verifyLicByUserId(context,userId);
		if (verifyLicById==1) {
			DJLog.d(LOG_UUID, "getLicOnline_RES=ok");
			DJOperateLog.printLog(LOG_UUID, "DJSOInterface", "getLicOnline_res=ok");
			return "ok";
		} else {
			if (TextUtils.isEmpty(baseUrl)) {
				authStr = "fail-本地校验授权失败--- code = "+verifyLicById;
				DJLog.d(LOG_UUID, "getLicOnline_RES="+authStr);
				DJOperateLog.printLog(LOG_UUID, "DJSOInterface", "getLicOnline_res="+authStr);
				return authStr;
			} else {
				String[] infoarr;
				try {
					infoarr = InternalUtil.getLicInfo(userId);
				} catch (IOException e) {
					authStr = "fail-getLicInfo_IOException="+e.getMessage();
					DJLog.d(LOG_UUID, "getLicOnline_RES="+authStr);
					DJOperateLog.printLog(LOG_UUID, "DJSOInterface", "getLicOnline_res="+authStr);
					return authStr;
				}
				// infoarr[0] is compared with the current identifier and infoarr[2] is sent as the
				// old auth code, so getLicInfo must return at least three elements.
				String userMachineinfo = infoarr[0];
				String unchangedInfo = InternalUtil.getOldDeviceIds(userId);
				// The trailing slash matters because registLic appends its path without a leading
				// slash.
				if (!baseUrl.endsWith("/")) {
					baseUrl += "/";
				}
				DJLog.d(LOG_UUID, "getLicOnline_RES= info = "+infoarr.toString() +" machineInfo = "+machineInfo);
				// A stored identifier that differs from the current one leads to updateLic; an
				// empty or matching one leads to registLic.
				if (!TextUtils.isEmpty(userMachineinfo) && !userMachineinfo.equals(machineInfo)) {
					authStr = updateLic(context,baseUrl,unchangedInfo,infoarr[2],userId);
				} else {
					authStr = registLic(context,baseUrl,userId);
				}
				if (authStr.startsWith("fail")) {
					return authStr;
				}
				
				// The downloaded licence is verified against the current identifier. On success it
				// is stored under createKey(machineInfo, userId), which is the same key
				// verifyLicByUserId reads on later calls.
				int rs = obj.verifyLic(machineInfo, "STR:"+authStr);
				if (rs == 1) {
					InternalUtil.update(InternalUtil.createKey(machineInfo, userId), authStr);
					DJLog.d(LOG_UUID, "getLicOnline_RES=ok");
					DJOperateLog.printLog(LOG_UUID, "DJSOInterface", "getLicOnline_res=ok");
					return "ok";
				} else {
					authStr = "fail-xx-验证授权时错误码："+rs;
					DJLog.d(LOG_UUID, "getLicOnline_RES="+"");
					DJOperateLog.printLog(LOG_UUID, "DJSOInterface", "getLicOnline_res="+"");
					return authStr;
				}
			}
		}
	}
	
	/**
	 * 更新授权码
	 * @param context
	 * @param registUrl
	 * @param oldid
	 * @param oldAuthcode
	 * @param userid
	 * @return
	 */
	private String updateLic(Context context,String registUrl, String oldid,String oldAuthcode, String userid) {
		// Sends oldId, newId, authCode and mngId as a JSON body built by DJUtil.getJsonString,
		// with newId read from the SERIAL_NO cache. Every outcome is a string: an error response
		// or exception becomes "fail-" followed by details, and a success returns the licence
		// text.
		registUrl += "/KeyAuth/manage/updateLic";
		StrictMode.ThreadPolicy policy =new StrictMode.ThreadPolicy.Builder().permitAll().build();  
		StrictMode.setThreadPolicy(policy);  
		String newid =  getserialno(context);
		List<NameValue> params = new ArrayList<NameValue>();
		params.add(new NameValue("oldId", oldid));
		params.add(new NameValue("newId", newid));
		params.add(new NameValue("authCode", oldAuthcode));
		params.add(new NameValue("mngId", userid));
		String data = DJUtil.getJsonString(params);
		DJLog.d("caltemex   data = ", data);
		try {
			URL url = new URL(registUrl);
			HttpURLConnection conn=(HttpURLConnection)url.openConnection();
			conn.setConnectTimeout(10*1000);   
			conn.setRequestMethod("POST");
			conn.setRequestProperty("Content-Type", "application/json;charset=UTF-8");
			conn.setDoOutput(true);
			conn.setDoInput(true);
			conn.setUseCaches(false);
			OutputStream outStream = conn.getOutputStream();
			outStream.write(data.getBytes());
			outStream.flush();
			outStream.close();
			int code = conn.getResponseCode();
			if (code == 200) {
				InputStream inStream = conn.getInputStream();
				ByteArrayOutputStream baos = new ByteArrayOutputStream();
				byte[] buffer = new byte[1024];
				int len = 0;
				while ((len = inStream.read(buffer)) != -1) {
					baos.write(buffer, 0, len);
				}
				inStream.close();
				baos.close();
				byte[] result = baos.toByteArray();
				String licstr = new String(result);
				if (TextUtils.isEmpty(licstr)) {
					DJLog.d(LOG_UUID, "updateLic_RES="+code);
					return "fail-x-更新授权未能生成授权null";
				} else {
					if (licstr.startsWith("android:")) {
						if (licstr.startsWith("android:x-")||licstr.startsWith("android:X-")) {
							DJLog.d(LOG_UUID, "updateLic_RES="+code);
							return "fail-"+licstr;
						}
						// 8 is the length of "android:"; for example, the body "android:ABC"
						// returns "ABC".
						return licstr.substring(8);
					} else {
						DJLog.d(LOG_UUID, "updateLic_RES"+licstr);
						return "fail-"+licstr;
					}
				}
			} else {
				return "fail-更新服务器错误 返回码 code = "+code;
			}
		} catch (MalformedURLException e) {
			e.printStackTrace();
			String error = e.toString();
			DJLog.d(LOG_UUID, "updateLic_RES="+error);
			return "fail-" + error;
		} catch (ProtocolException e) {
			e.printStackTrace();
			String error = e.toString();
			DJLog.d(LOG_UUID, "updateLic_RES="+error);
			return "fail-" + error;
		} catch (IOException e) {
			e.printStackTrace();
			String error = e.toString();
			DJLog.d(LOG_UUID, "updateLic_RES="+error);
			return "fail-" + error;
		}
	}

	/**
	 * 注册授权码
	 * @param context
	 * @param registUrl
	 * @param mngId
	 * @return
	 */
	private String registLic(Context context,String registUrl,String mngId){
		// Posts the identifier and mngId as a form, as getLicStrOnline does, but maps every
		// failure to a "fail" string. It catches IOException instead of throwing it.
		String machineInfo = getserialno(context);
		if (TextUtils.isEmpty(machineInfo)) {
			String re  = "fail_空的设备号";
			DJLog.d(LOG_UUID, "registLic="+re);
			return re;
		}
		try {
			String sUrl = registUrl + "KeyAuth/manage/getLicAndriod.jsp";  
			
			StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
			StrictMode.setThreadPolicy(policy);
			URL url = new URL(sUrl);
			HttpURLConnection conn = (HttpURLConnection) url.openConnection();  
			conn.setConnectTimeout(10*1000);   
			conn.setRequestMethod("POST"); 
			String reqParam = "machineInfo=" + URLEncoder.encode(machineInfo, "UTF-8")+"&mng_id="+ URLEncoder.encode(mngId, "UTF-8");
			conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
			conn.setRequestProperty("Content-Length", reqParam.length()+""); 
			conn.setDoOutput(true);
			OutputStream outStream = conn.getOutputStream();  
  
			outStream.write(reqParam.getBytes());  
			outStream.flush();  
			outStream.close();  
			int code = conn.getResponseCode();  
			if (code == 200) {
				InputStream inStream = conn.getInputStream();  
				ByteArrayOutputStream baos = new ByteArrayOutputStream();  
				byte[] buffer = new byte[1024];  
				int len = 0;  
				while ((len = inStream.read(buffer)) != -1) {  
					baos.write(buffer, 0, len);  
				}  
				inStream.close();  
				baos.close();  
				byte[] data = baos.toByteArray();  
				String result = new String(data);
				if (TextUtils.isEmpty(result)) {
					DJLog.d(LOG_UUID, "registLic="+"fail-x-未能生成授权"+"null");
					return "fail-x-未能生成授权"+"null";
				} else {
					if (result.startsWith("android:")) {
						if (result.startsWith("android:x-")||result.startsWith("android:X-")) {
							DJLog.d(LOG_UUID, "registLic="+result);
							return "fail-"+result;
						}
						// Strips the 8-character "android:" prefix, so only the licence text
						// reaches verifyLic.
						return result.substring(8);
					} else {
						DJLog.d(LOG_UUID, "registLic="+result);
						return "fail-"+result;
					}
				}
			} else {
				String n = "fail-x-未能生成授权,服务器返回code="+code;
				DJLog.d(LOG_UUID, "registLic="+n);
				return n;
			}  
		} catch (IOException e) {
			String re  = "fail-IOException:"+e.getMessage();
			DJLog.d(LOG_UUID, "registLic="+re);
			return re;
		}
	}
	
	/**
	 * 校验授权码
	 * @param context
	 * @param userId 登录帐号
	 * @return
	 */
	private int verifyLicByUserId(Context context, String userId) {
		// Returns -998 when InternalUtil has no storage file and -997 when reading it fails. It
		// returns -996 when the key or the stored licence is empty; otherwise it returns the
		// result of verifyLic for the stored licence.
		if (!InternalUtil.existsFile()) {
			DJLog.d(LOG_UUID, "verifyLicById_RES=-998");
			return -998;
		}
		String key = InternalUtil.createKey(getserialno(context), userId);  
		if (TextUtils.isEmpty(key)) {
			DJLog.d(LOG_UUID, "verifyLicById_RES=-996");
			return -996;
		}
		String licstr = null;
		try {
			licstr = InternalUtil.getLicValueC(key);
		} catch (IOException e) {
			e.printStackTrace();
			DJLog.d(LOG_UUID, "verifyLicById_RES=-997");
			return -997;
		}
		if (TextUtils.isEmpty(licstr)) {
			DJLog.d(LOG_UUID, "verifyLicById_RES=-996");
			return -996;
		}
		int rs = verifyLic(context, licstr);
		DJLog.d(LOG_UUID, "verifyLicById_RES="+rs);
		return rs;
		
	}
	
	/**
	 * 校验授权码
	 * @param context
	 * @param identifier
	 * @return
	 */
	public int verifyLicById(Context context, String identifier) {
		// Same checks as verifyLicByUserId, except the identifier comes from getserialnoEx (the NO
		// cache), not getserialno. It also returns -999 without verifying when that identifier is
		// empty.
		int res=-1;
		String IMEI = getserialnoEx(context);
		if (!InternalUtil.existsFile()) {
			DJLog.d(LOG_UUID, "verifyLicById_RES=-998");
			return -998;
		}
		String key = InternalUtil.createKey(IMEI, identifier);  
		if (TextUtils.isEmpty(key)) {
			DJLog.d(LOG_UUID, "verifyLicById_RES=-996");
			return -996;
		}
		String authcode = null;
		try {
			authcode = InternalUtil.getLicValueC(key);
		} catch (IOException e) {
			e.printStackTrace();
			DJLog.d(LOG_UUID, "verifyLicById_RES=-997");
			return -997;
		}
		if (TextUtils.isEmpty(authcode)) {
			DJLog.d(LOG_UUID, "verifyLicById_RES=-996");
			return -996;
		}
		
		if (null != IMEI && !"".equals(IMEI)) {
			res = obj.verifyLic(IMEI, "STR:"+authcode);
		} else {
			res = -999;
		}
		DJLog.d(LOG_UUID, "verifyLicById_RES="+res);
		return res;
	}
	
	/**
	 * Switches to seal mode 1 first. Seal types 4 and 8 carry the data inside the parameter
	 * string, for example width 100, height 50, type 4, signType 0 and data "X" give
	 * "100,50,4,0,X". Other types leave the last field empty and pass the data through
	 * setSealBmpData with signPos. Any step that does not return 1 gives false.
	 */
	public boolean setSealData(int sealType,String sealData,int width,int height,int signType,int signPos) {
		int res = obj.setSealMode(obj.objID, 1);
		if (res != 1) {
			Log.d("caltemex", "设置盖章模式错误:res="+res);
			return false;
		}
		String sealparams="";
		if (sealType==4 || sealType==8) {
			sealparams = String.format("%d,%d,%d,%d,%s",width,height,sealType,signType,
					sealData);
		} else {
			sealparams = String.format("%d,%d,%d,%d,%s",width,height,sealType,signType,
					"");
			res = obj.setSealBmpData(obj.objID, sealData, signPos);
			if (res != 1) {
				Log.d("caltemex", "设置印章数据错误:res="+res);
				return false;
			}
		}
		res = obj.addSeal(obj.objID, sealparams, "", "AUTO_ADD_SEAL_FROM_PATH");
		if (res != 1) {
			Log.d("caltemex", "加盖图片错误:res="+res);
			return false;
		}
		return true;
	}
	//-----------------------保存文件增加证书------------------------//
	public byte[] getSignData() {
		// Returns the engine's getSignSHAData bytes for the open document.
		return obj.getSignSHAData(obj.objID);
	}

	public int getSignPos() {
		return obj.getSignPos(obj.objID);
	}
	
	/**
	 * Returns the same bb array passed in, modified in place.
	 */
	public byte[] compose(byte[] bb,int offs,byte[] bs){
		  return chgBs(bb,offs,bs);
		 }

		// 将 b 转为十六进制字符后写入 bb 的 offs 位置
		private static byte[] chgBs(byte [] bb,int offs,byte [] b){
		  // Each input byte becomes two lowercase hex characters written into bb from offs onward.
		  // For example, b = {0x3F} writes '3','f' at offs and offs+1. Any exception, such as an
		  // index past the end of bb, is printed, and bb is returned with whatever was written up
		  // to that point.
		  byte [] bout=new byte[b.length*2];
		  try{
		   int i=0;

		   for (i=0;i<b.length;i++)  
		   {
		    byte[] bctl=bt2bt(b[i]);
		    bout[i*2]=bctl[0];
		    bout[i*2+1]=bctl[1];
		   }

		   for (i=offs;i<offs+bout.length;i++)
		    bb[i]=bout[i-offs];

		   return bb;
		  } 
		  catch(Exception e){
		   e.printStackTrace();
		   return bb;
		  }

		 }

		 private static byte[] bt2bt(byte bs)throws Exception 
		 {
		  // The byte is sign-extended to int, but the 0xF0 mask keeps only bits 4–7. So -1 (0xFF)
		  // gives a high nibble of 15 and a low nibble of 15, both written as 'f'.
		  int h = (bs & 0xF0)>>4;
		  byte bctlh=toByte(h);
		  h = (bs & 0x0F);
		  byte bctll=toByte(h);
		  byte[] bctl=new byte[2];
		  bctl[0]=bctlh;
		  bctl[1]=bctll;
		  return bctl;
	 }

		 /**
		  * Values 0–9 map to digit characters and 10–14 to 'a'–'e'; every other value falls
		  * through to 'f'. In this class the input is always a nibble from 0 to 15.
		  */
		 private static byte toByte(int i)throws Exception 
		 {
		  switch(i){
		   case 0:  return '0';
		   case 1:  return  '1';
		   case 2:  return '2';
		   case 3:  return '3';
		   case 4: return '4';
		   case 5:  return '5';
		   case 6:  return '6';
		   case 7:  return '7';
		   case 8:  return '8';
		   case 9: return '9';
		   case 10: return 'a';
		   case 11: return 'b';
		   case 12: return 'c';
		   case 13: return 'd';
		   case 14: return 'e';
		  }
		  return 'f';
	 }
	//-----------------------保存文件增加证书------------------------//
		 
	public List<String> getUserNodes(String userName){
		// Returns null when the first lookup is empty, but an empty list when the first result
		// starts with "errorcode". Otherwise it chains getNextNote from each returned id until an
		// empty or "errorcode" result.
		String nextNoteId = obj.getNextNote(obj.objID, userName, 0, "");
		if (TextUtils.isEmpty(nextNoteId)) {
			return null;
		}
		List<String> lists = new ArrayList<String>();
		while (!TextUtils.isEmpty(nextNoteId) && !nextNoteId.startsWith("errorcode")) {
			lists.add(nextNoteId);
			nextNoteId = obj.getNextNote(obj.objID, userName, 0, nextNoteId);
		}
		return lists;
	}
	
	// 根据结构类型及印章标志位返回结构分类
	public int getNodeType(String noteid) {
		// Classifies a node from its engine attributes. It returns -1 for an empty id and -2 when
		// attribute 20 is empty or an error. Attribute 12 then maps 1 to 201, 2 to 1, 240 to 2,
		// 241 to 3, 242 to 4, and 4 to 5 or -4 depending on isVoiceNode; type 10 is split further
		// and any other type gives -999. A non-numeric attribute makes Integer.parseInt throw
		// NumberFormatException.
		if (TextUtils.isEmpty(noteid)) {
			return -1;
		}
		String strOwner = obj.getValueEx(obj.objID, noteid, 20, "", 0, "");
		if (TextUtils.isEmpty(strOwner) || strOwner.startsWith("errorcode")) {
			return -2;
		}
		String strType = obj.getValueEx(obj.objID, noteid, 12, "", 0, "");
		int type = Integer.parseInt(strType);
		if (type == 1) {
			return 201;
		} else if (type == 2) {
			return 1;
		} else if (type == 240) {
			return 2;
		} else if (type == 241) {
			return 3;
		} else if (type == 242) {
			return 4;
		} else if (type == 4) {
			if (isVoiceNode(noteid)) {
				return 5;
			} else {
				return -4;
			}
		} else if (type == 10) {
			String sFlag = obj.getValueEx(obj.objID, noteid,
					25, "", 0, "");
			int flag = Integer.parseInt(sFlag);
			// When bit 0x800000 of attribute 25 is set, bit 0x1000 of attribute 50 gives 103.
			// Otherwise the top bits 0x70000000 of attribute 51 pick 104–108 (for example,
			// 0x30000005 masks to 0x30000000 and gives 106), and then bit 0x10 of attribute 25
			// gives 102, or 101 if it is clear.
			if ((flag & 0x800000) == 0x800000) {
				String sOption = obj.getValueEx(obj.objID, noteid,
						50, "", 0, "");
				int options = Integer.parseInt(sOption);
				if ((options & 0x1000) == 0x1000) {
					return 103;
				}
				String sSealType = obj.getValueEx(obj.objID, noteid,
						51, "", 0, "");
				int sealType = Integer.parseInt(sSealType);
				sealType &= 0x70000000;
				if (sealType == 0x10000000) {
					return 104;
				} else if (sealType == 0x70000000) {
					return 105;
				} else if (sealType == 0x30000000) {
					return 106;
				} else if (sealType == 0x20000000) {
					return 107;
				} else if (sealType == 0x40000000) {
					return 108;
				}
				if ((flag & 0x10) == 0x10) {
					return 102;
				}
				return 101;
			} else if ((flag & 0x8000) == 0x8000) {
				return -1;
			} else {
				return 201;
			}
		}
		return -999;
	
	}
	
	/**
	 * True only for a node of type "4" whose attribute 54 holds a path whose last extension occurs
	 * within ".amr.mp3". For example, "/rec/a.mp3" gives "mp3" and returns true, while a name with
	 * no dot returns false.
	 */
	private boolean isVoiceNode(String noteid) {
		if (TextUtils.isEmpty(noteid)
				|| noteid.startsWith("errorcode")) {
			return false;
		}
		String strType = obj.getValueEx(obj.objID, noteid, 12, "", 0, "");
		if ("4".equals(strType)) {
			String strFile = obj.getValueEx(obj.objID, noteid,
					54, "", 0, "");
			if (TextUtils.isEmpty(strFile)) {
				return false;
			}
			// Splits on File.separator and keeps the last segment as the file name.
			String filename = strFile.split(File.separator)[strFile.split(File.separator).length-1];
			String[] split = filename.split("\\.");
			if (split.length<=1) {
				return false;
			}
			String filetype = split[split.length-1];
			String format = ".amr.mp3";
			if (format.contains(filetype)) {
				return true;
			}
		}
		return false;
	}
	public int insertNoteByWH(String pdfpath,int type,int insertPage,int annotXPos,int annotYPos,
			int annotWidth,int annotHeight){
			// Clamps X and Y into [10, 49980], then shrinks the width or height so the far edge
			// stays below 49990. For example, X 5 becomes 10, and X 49950 with width 100 reaches
			// 50050, so the width becomes 40.
			if (annotXPos <10) {
					annotXPos = 10;
			}
			if (annotXPos > 49980) {
					annotXPos = 49980;
			}
			if (annotYPos <10) {
					annotYPos = 10;
			}
			if (annotYPos > 49980) {
					annotYPos = 49980;
			}
					if (annotXPos+annotWidth>=49990) {
							annotWidth = 49990-annotXPos;
					}
					if (annotYPos+annotHeight>=49990) {
							annotHeight = 49990-annotYPos;
					}
				return obj.insertNote(obj.objID, pdfpath, type, insertPage, annotXPos,
						annotYPos, annotWidth, annotHeight);
	}
	/**
	 * Returns null for the owner "sys_admin". Otherwise it opens aippath, walks note indices from
	 * 1, and collects notes whose attribute 2 starts with "errorcode". With no owner, notes owned
	 * by sys_admin (attribute 21) are skipped; with an owner, attribute 21 must equal it and
	 * attribute 22 must be empty or start with "error". The open result is only logged, and an
	 * empty-path save ends the document.
	 */
	public List<String> getFSHWNodes(String owner,String aippath) {
		
		if (!TextUtils.isEmpty(owner)) {
			if ("sys_admin".equals(owner)) {
				return null;
			}
		}
		String ownerCode = "ameZCcJeZg3P6K7IsySDw4NdDKRjRLEJ+ZocTzUD2A4=";
		verifyUc(ownerCode);
		int openres = openTempFile(aippath);
		DJLog.d("caltemex", "pageNodesAndSaveFile openres = "+openres);
		List<String> llhwnodeids = new ArrayList<String>();
		int nodeindex = 0;
		String noteId = "NOT_INIT";
		// "NOT_INIT" lets the first pass run. A later empty or "errorcode" id reaches continue,
		// and the loop condition then ends the walk.
		while (!TextUtils.isEmpty(noteId) && !noteId.startsWith("errorcode")) {
			nodeindex += 1;
			noteId = getNoteByIndex(nodeindex, 1);
			if (TextUtils.isEmpty(noteId) || noteId.startsWith("errorcode")) {
				continue;
			} else {
				String strowner = obj.getValueEx(obj.objID, noteId, 21, "", 0, "");
				if (TextUtils.isEmpty(owner)) {
					if ("sys_admin".equals(strowner)) {
						continue;
					} else {
						String strtable = obj.getValueEx(obj.objID, noteId, 2, "", 0, "");
						if (strtable.startsWith("errorcode")) {
							llhwnodeids.add(noteId);
						}
					}
				} else {
					if (owner.equals(strowner)) {
						String strtable = obj.getValueEx(obj.objID, noteId, 2, "", 0, "");
						if (strtable.startsWith("errorcode")) {
							String strfield = obj.getValueEx(obj.objID, noteId,
									22, "", 0, "");
							if (TextUtils.isEmpty(strfield)
									|| strfield.startsWith("error")) {
								llhwnodeids.add(noteId);
							}
						}
						
					}
				}
			}
		}
		saveFile("");
		return llhwnodeids;
	}
	 public String getNoteByIndex(int index,int annAttrs){
		 return obj.getNoteByIndex(obj.objID, index, annAttrs);
	 }
	 
	 /**
	  * Forwards the page deletion to the engine and returns its result; the cached obj.numPages is
	  * not refreshed here, unlike in mergeFile.
	  */
	 public int delPage(int pageIndex) {
		 return obj.delPage(obj.objID, pageIndex);
	 }
	
	 /**
	  * Like verifyLic, but uses the identifier from getserialnoEx and does not log. Returns -1
	  * only for a null identifier; an empty one is still passed to verifyLic.
	  */
	 public int m1(Context context,String uniquecode){
		int res=-1;
		String IMEI = getserialnoEx(context);

		if (null != IMEI) {
			res = obj.verifyLic(IMEI, "STR:"+uniquecode);
		}
		return res;
	}
	
	//-----------------------测试方法------------------------//
	public static void main(String[] args) {
		// Runs the usual sequence against fixed paths under the storage root: font path, open,
		// login at level 4, fill two fields, save as PDF.
		DJSOInterface djsoi = new DJSOInterface();
		djsoi.setValue("SET_FONTFILES_PATH", djsoi.sdcardPath+"/caltemex/fonts/");
		djsoi.openTempFile(djsoi.sdcardPath+"/caltemex/test.aip");
		djsoi.login("HWSEALDEMO", 4, "");
		Map<String,String> map = new HashMap<String, String>();
		map.put("biztype", "1111");
		map.put("custname", "22222");
		djsoi.setModelData(map);
		djsoi.saveFile(djsoi.sdcardPath+"/caltemex/test.pdf");
	}
	
	//-----------------------测试方法------------------------//
	
	public List<Float> getPageWH(String path,int pageIndex) {
		// Only a lowercase ".aip" path uses openTempFile; every other path, including ".AIP" and
		// OFD, uses openFile. Returns null when the open gives <= 0, otherwise [width, height] of
		// the page, after which the document is ended with an empty-path save.
		int openres = -1;
		if (path.endsWith(".aip")) {
			openres = openTempFile(path);
		} else {
			openres = openFile(path);
		}
		if (openres<=0) {
			return null;
		}
		List<Float> list = new ArrayList<Float>();
		obj.gotoPage(pageIndex);
		float pageWidth = obj.getPageWidth(obj.objID);
		float pageHeight = obj.getPageHeight(obj.objID);
		list.add(pageWidth);
		list.add(pageHeight);
		saveFile("");
		return list;
	}
	
	/**
	 * 校验文档中所有印章
	 * @return 各印章校验结果组成的JSON数组字符串，无印章时返回null
	 */
	public String verifySeals() {
		// Walks the seals with getNextSeal, starting from "" and stopping at "". Returns null when
		// the document has no seals, and "fail_JSONException" if building the JSON fails.
		JSONArray sealArray = new JSONArray();
		String sealId = "";
		while (true) {
			sealId = obj.getNextSeal(obj.objID, sealId);
			if (sealId.equals("")) {
				if (sealArray.length() <= 0) {
					return null;
				}
				return sealArray.toString();
			}
			JSONObject sealInfo = new JSONObject();
			String verifyRes = obj.verifySeal(obj.objID, sealId);
			try {
				sealInfo.put("SealId", sealId);
				// 去掉首尾标记后按 "/;" 拆分为 key=value
				String[] items = verifyRes.substring(2, verifyRes.length() - 4).split("/;");
				for (String item : items) {
					String[] pair = item.split("=");
					if (pair.length == 2) {
						sealInfo.put(pair[0], pair[1]);
					} else {
						sealInfo.put(pair[0], "");
					}
				}
			} catch (JSONException e) {
				return "fail_JSONException";
			}
			sealArray.put(sealInfo);
		}
	}
	
	public int pasteNodes(String nodestr) {
		return obj.pasteNodes(obj.objID, nodestr);
	}
	
	/**
	 * Unlike setData and mergeFile, it logs in with level 2 and accepts any paste result >= 0. A
	 * nodestr starting with "errorcode" skips pasting, so the document is saved unchanged. The
	 * return value is true only when saveFile returns 1.
	 */
	public boolean pasteNodesAndSaveFile(String pdfpath,String loginAuth,String fontPath,String nodestr,String savePdfPath) {
		if (!TextUtils.isEmpty(fontPath)) {
			setValue("SET_FONTFILES_PATH", fontPath);
		}
		String ownerCode = "ameZCcJeZg3P6K7IsySDw4NdDKRjRLEJ+ZocTzUD2A4=";
		DJOperateLog.printLog(LOG_UUID, "DJSOInterface", "pasteNodesAndSaveFile_verifyUc=");
		verifyUc(ownerCode);
		int openres = openTempFile(pdfpath);
		DJLog.d("caltemex", "pageNodesAndSaveFile openres = "+openres);
		if (openres<=0) {
			return false;
		}
		int loginRes = login(loginAuth, 2, "");
		DJLog.d("caltemex", "pageNodesAndSaveFile loginRes = "+loginRes);
		if (loginRes!=1) {
			saveFile("");
			return false;
		}
		if (!nodestr.startsWith("errorcode")) {
			// Set to "2048" just before pasting, and only when nodes are pasted.
			setValue("ADD_FORCETYPE_VALUE6", "2048");
			int pasteRes = pasteNodes(nodestr);
			DJLog.d("caltemex", "pageNodesAndSaveFile pasteRes = "+pasteRes);
			if (pasteRes<0) {
				saveFile("");
				return false;
			}
		}
		int saveRes = saveFile(savePdfPath);
		DJLog.d("caltemex", "pageNodesAndSaveFile saveRes = "+saveRes);
		// saveFile already ends with an empty-path save, so this is a second one on the same
		// instance.
		saveFile("");
		return saveRes==1;
	}
	
	public int delNode(String noteId) {
		// 先清空结构的值再删除
		setValue(noteId, "");
		// The node's value is cleared with setValue before the deletion, and the deletion's result
		// is returned.
		return obj.delNode(obj.objID, noteId);
	}
	
	public String getNodesEx(int i,String loginauth){
		// Returns copyNodesEx text for the given index and login; pasteNodesAndSaveFile checks
		// such a string for an "errorcode" prefix before pasting.
		return obj.copyNodesEx(obj.objID, i, loginauth);
	}
	
	public String getNodes(){
		return obj.copyNodes(obj.objID);
	}
}
