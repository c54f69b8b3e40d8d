/*
 * Injects HTML fragments declared by installed app packages into pages of other packages.
 * getMereInfo reads the automerge list from the manifest of each package that is waiting to be
 * merged. It groups the entries by target page URL and tags each entry with the id of the package
 * that declared it. automereHtml takes that map, clears earlier merge info and the merge
 * directory, and copies each target's package into the merge directory. It then splices the joined
 * insert files in before the page's closing tags and saves the copy's location as the package's
 * merge path.
 */
package com.rentedex.cmp.manager.updateapp;

import android.net.Uri;
import android.text.TextUtils;

import com.google.gson.reflect.TypeToken;
import com.rentedex.cmp.common.base.BaseApplication;
import com.rentedex.cmp.common.utils.FileUtils;
import com.rentedex.cmp.common.utils.GsonUtil;
import com.rentedex.cmp.common.utils.LogUtils;
import com.rentedex.cmp.m3_base.db.object.not_realm.AppBean;
import com.rentedex.cmp.m3_base.manager.MAppManager;
import com.rentedex.cmp.m3_base.utils.FilePathUtils;
import com.rentedex.cmp.m3_base.utils.ManagerAppUtile;
import com.rentedex.cmp.m3_base.utils.ManifestUtile;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 自动合并html
 */
public class AutomergeHtmlUtile {


    /**
     * 获取应用包配置的插入html信息
     */
    public static Map<String, List<AutomergeEntity>> getMereInfo() {
        //取出所有待合并的应用包
        List<AppBean> appBeans = MAppManager.getCurrentServierMergeAppInfo();
        // Returns null when no package is waiting to be merged. It returns an empty map when
        // packages exist but none declares automerge.
        if (appBeans == null || appBeans.size() < 1)
            return null;
        Map<String, List<AutomergeEntity>> map = new HashMap<>();
        for (AppBean appBean : appBeans) {
            String path = appBean.getAppPath();
            JSONObject manifest;
            path = path.substring(7,path.length());
            try {
                manifest = ManifestUtile.getManifest(path);
            } catch (Exception e) {
                LogUtils.e("读取应用包配置信息出错"+e.toString());
                e.printStackTrace();
                // A package whose manifest cannot be read is skipped, and the remaining packages
                // still contribute.
                continue;
            }
            try {
                if (manifest.has("automerge")) {
                    // Each array element becomes one entity. Its src is the target page URL, and
                    // its insert list names files relative to the declaring package.
                    List<AutomergeEntity> merList = GsonUtil.fromJson(manifest.get("automerge").toString(), new TypeToken<List<AutomergeEntity>>() {}.getType());
                    if (merList != null) {
                        for (AutomergeEntity entity : merList) {
                            entity.setAppID(appBean.getAppId());//指定这个插入html信息对应的应用包
                            String src = entity.getSrc();
                            List<AutomergeEntity> listS;
                            // Entries from different packages that target the same src share one
                            // list, in package order and then manifest order. That order later
                            // sets the order of the inserted fragments.
                            if (map.containsKey(src)) {
                                listS = map.get(src);
                                if (listS == null)
                                    listS = new ArrayList<>();
                                listS.add(entity);
                            } else {
                                listS = new ArrayList<>();
                                listS.add(entity);
                            }
                            map.put(src, listS);
                        }
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }

        }
        return map;
    }


    /**
     * 自动合并html
     */
    public static void automereHtml(Map<String, List<AutomergeEntity>> map) {
        // A null map ends the call before any merge info or files are cleared.
        if(map==null)
            return;
        //清空合并信息
        MAppManager.cleanAllAppMergeInfo();
        //合并文件存放路径
        File moudleFile;
        try {
            // The merge directory name comes from this MD5 plus a suffix. If the lookup throws,
            // the fixed name automerge is used instead.
            String appFileNameMD5 = ManagerAppUtile.getAppFileNameMD5("","");
            moudleFile = FilePathUtils.getMoudle(BaseApplication.getInstance(),appFileNameMD5+"_automerge");
        } catch (Exception e) {
            moudleFile = FilePathUtils.getMoudle(BaseApplication.getInstance(),"automerge");
            e.printStackTrace();
        }
        //清空已合并的文件
        FileUtils.deleteFile(moudleFile.getPath());
        Set<String> keySet = map.keySet();
        for (String fileUrl : keySet) {
            //获取目标文件所属应用包
            AppBean appBean = getAppBeanForUrl(fileUrl);
            // Targets whose URL does not resolve to a known package, through getAppBeanForUrl, are
            // skipped.
            if (appBean == null) {
                LogUtils.e("未找到目标文件对应的应用包:" + fileUrl);
                continue;
            }
            Uri uri = Uri.parse(fileUrl);
            int k = 0;
            String fileName = "";
            // The first path segment is the version that getAppBeanForUrl reads, so it is dropped
            // and the rest are joined with a leading slash. For example, the segments v2.1, html
            // and index.html give /html/index.html.
            List<String> paths = uri.getPathSegments();
            for (String path : paths) {
                if (k != 0) {
                    fileName = fileName + "/" + path;
                }
                k++;
            }
            String pathFiles = appBean.getAppPath();
            pathFiles = pathFiles.substring(7,pathFiles.length());//截取掉file://
            File dirFile = new File(pathFiles);
            if (!dirFile.exists()) {
                LogUtils.e("目标文件夹不存在:" + fileUrl);
                continue;
            }
            File targetFile = new File(pathFiles, fileName);
            // Comparing canonical paths stops segments such as .. from placing the target outside
            // the package directory.
            if (!isInsideDir(dirFile, targetFile)) {
                LogUtils.e("目标文件不在应用包目录内:" + fileUrl);
                continue;
            }
            if (!targetFile.exists()) {
                LogUtils.e("目标文件不存在:" + fileUrl);
                continue;
            }
            //将应用包copy到合并目录下,在合并目录下建一个与应用包同名的目录
            File moudle = new File(moudleFile, appBean.getAppId());
            try {
                // The copy is made once per package per run, so several targets from one package
                // edit the same copy. The merged file is written into this copy.
                if (!moudle.exists()) {
                    FilePathUtils.copyDirectory(dirFile, moudle);
                    LogUtils.e("拷贝文件到合并目录");
                }
            } catch (IOException e) {
                LogUtils.e("拷贝文件到合并目录错误");
                e.printStackTrace();
                // If the copy fails, this target is skipped and no merge path is saved for it.
                continue;
            }
            //拿到当前目标文件的所有插入html信息
            List<AutomergeEntity> insertHtml = map.get(fileUrl);

            if (insertHtml == null || insertHtml.size() < 1)
                continue;
            StringBuffer strs = new StringBuffer();
            for (AutomergeEntity automergeEntity : insertHtml) {
                List<String> insert = automergeEntity.getInsert();
                if (insert != null && insert.size() >= 1) {
                    //查找插入文件对应的应用包
                    AppBean appBean1 = MAppManager.getAppInfo(automergeEntity.getAppID());
                    for (String path : insert) {
                        String appPath = appBean1.getAppPath();
                        String appDir = appPath.substring(7,appPath.length());
                        String insertPath = appDir + "/" + path;
                        // An insert file outside its package directory is skipped on its own, and
                        // the other fragments are still merged.
                        if (!isInsideDir(new File(appDir), new File(insertPath))) {
                            LogUtils.e("插入文件不在应用包目录内:" + path);
                            continue;
                        }
                        StringBuilder file = FileUtils.readFile(insertPath,"UTF-8");
                        strs.append(file);
                    }
                }
            }
            StringBuilder builder = FileUtils.readFile(targetFile.getAbsolutePath(),"UTF-8");
            LogUtils.e(builder.toString());

            // Matches the document tail: an optional </body>, whitespace, </html>, then only word
            // characters, whitespace, *, -, !> or <! up to the end. For ...</p></body>\n</html>\n
            // the match starts at </body>, so the block goes just before it. A page with no such
            // tail is left unmerged.
            Pattern p =Pattern.compile("(</body>){0,1}\\s*</html>(\\w|\\s|[\\*\\-]|(!>)|(<!))*$");
            Matcher matcher =p.matcher(builder);
            if (matcher.find()) {
                int start = matcher.start();//从文本末尾向前找到第一个</html>字符串，并获取下表
                if(start<0)
                    continue;
                builder.insert(start,strs);
                LogUtils.e(builder.toString());
                // The merged text goes to the same relative path inside the package copy, so the
                // installed package file is not changed.
                File file= new File(moudle,fileName);
                String absolutePath = file.getAbsolutePath();

                //文件写回到合并目录
                FileUtils.writeFile(absolutePath,builder.toString());
                // The merge path names the root of the copy and is stored with the package's info.
                appBean.setMergePath("file:///"+moudle.getAbsolutePath());
                //更新应用包对应的合并信息
                MAppManager.saveAppInfo(appBean.getAppInfo());
            }


        }

    }

    /**
     * True when file equals baseDir or lies beneath it once both paths are canonical. The
     * separator suffix stops a sibling such as /app2 from matching the base /app. Any IOException
     * counts as outside.
     */
    private static boolean isInsideDir(File baseDir, File file) {
        try {
            String base = baseDir.getCanonicalPath();
            String target = file.getCanonicalPath();
            return target.equals(base) || target.startsWith(base + File.separator);
        } catch (IOException e) {
            return false;
        }
    }

    public static AppBean getAppBeanForUrl(String fileUrl) {
        if (fileUrl == null || "".equals(fileUrl))
            return null;
        Uri uri = Uri.parse(fileUrl);
        String app = "";
        String version="";
        String authority = uri.getAuthority();
        if ("cmp".equals(authority)) {
            app = authority;
            authority = "";
        } else if (authority != null && authority.endsWith(".cmp")) {
            app = authority.split("\\.")[0];
            authority = authority.split("\\.")[1];
        } else {
            return null;
        }
        List<String> paths = uri.getPathSegments();
        if (paths != null && paths.size() >= 1)
            version = paths.get(0);
        else version = "v";
        if (!version.equals("v")) {
            version = version.substring(1, version.length());
        }
        return version.equals("v") ? MAppManager.getLatestVersionBenn(app, authority):
                MAppManager.getAppVersionBean(app, authority, version);
    }

    /**
     * True only when an update is pending, the URL resolves to a package with a non-empty id, and
     * checkDownload returns true for that id with false as its flag.
     */
    public static boolean isUpdateUrl(String url) {
        //判断是否有更新
        boolean hasUpdata = MAppManager.hasUpdate();
        if(!hasUpdata)
            return false;
        AppBean appBean = getAppBeanForUrl(url);
        String appId = appBean==null?"":appBean.getAppId();
        if(TextUtils.isEmpty(appId))
            return false;
        return MAppManager.checkDownload(appId,false);
    }



}
