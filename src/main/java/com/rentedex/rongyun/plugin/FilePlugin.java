/*
 * Handles the chat toolbar's file button: a tap records the conversation, may check send
 * permission with the server, then opens FileSelectActivity. When the picker returns, existing
 * regular files become FileInfo entries that one background thread sends as media messages, one at
 * a time. conversationType and targetId are shared state written by onClick and read by that
 * thread, so onClick must run before any result can be sent.
 */
package com.rentedex.rongyun.plugin;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.support.v4.app.Fragment;

import com.rentedex.cmp.R;
import com.rentedex.cmp.common.utils.ToastCommonUtil;
import com.rentedex.cmp.m3_base.db.manager.serverinfo.ServerInfoManager;
import com.rentedex.cmp.m3_base.utils.FeatureSupportControl;
import com.rentedex.cmp.plugins.file.ui.FileSelectActivity;
import com.rentedex.cmp.plugins.file.ui.FileSelectFragment;
import com.rentedex.cmp.plugins.signature.utile.FilePathUtils;
import com.rentedex.rongyun.utile.FileMessageUtil;

import io.rong.imkit.RongExtension;
import io.rong.imkit.RongIM;
import io.rong.imkit.model.FileInfo;
import io.rong.imkit.utils.RongOnLineOpenFileUtil;
import io.rong.imlib.IRongCallback;
import io.rong.imlib.model.Conversation;
import io.rong.imlib.model.Message;
import io.rong.imlib.model.MessageContent;

import java.io.File;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class FilePlugin extends io.rong.imkit.widget.provider.FilePlugin {

    private static final String TAG = "FileInputProvider";
    /**
     * Passed with the picker launch and checked in onActivityResult, so results for other requests
     * are ignored.
     */
    private static final int REQUEST_FILE = 100;
    private String targetId;
    private Conversation.ConversationType conversationType;

    @Override
    public Drawable obtainDrawable(Context context) {
        return context.getResources().getDrawable(R.drawable.sendfile);
    }

    @Override
    public String obtainTitle(Context context) {
        return context.getString(R.string.rc_plugins_files);
    }

    @Override
    public void onClick(Fragment currentFragment, RongExtension extension) {
        conversationType = extension.getConversationType();
        targetId = extension.getTargetId();
        // When versionCompare against V_8_2 returns false, the picker opens at once. Otherwise
        // this conversation's file permissions are fetched first and only isSend decides, so a
        // denied send ends with a toast.
        if(!ServerInfoManager.versionCompare(ServerInfoManager.VERSION.V_8_2)) {
            openFileSelectPage(currentFragment, extension);
        } else {
            RongOnLineOpenFileUtil.getFilePermission(conversationType, targetId, new RongOnLineOpenFileUtil.FilePermissionCall() {
                @Override
                public void call(boolean isOpen, boolean isSend, boolean isDownload) {
                    if (isSend) {
                        openFileSelectPage(currentFragment, extension);
                    } else {
                        ToastCommonUtil.showToast(currentFragment.getString(cn.jzvd.R.string.file_send_no_permission));
                    }
                }
            });
        }

    }

    public void openFileSelectPage(Fragment currentFragment, RongExtension extension) {
        Intent intent = new Intent();
        intent.setClass(currentFragment.getActivity(), FileSelectActivity.class);
        intent.putExtra(FileSelectFragment.C_sFileSelect_Title, currentFragment.getActivity().getString(R.string.app_string_offlineDoc));
        intent.putExtra(FileSelectFragment.C_sFileSelect_Type, FileSelectFragment.C_iFileSelect_Type_Select);
        // Upper bound on selected files: 10 when the newer selection type is enabled, 1 otherwise.
        intent.putExtra(FileSelectFragment.C_sFileSelect_Max, FeatureSupportControl.isFileSelectTypeNew() ? 10 : 1);
        extension.startActivityForPluginResult(intent, REQUEST_FILE, this);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // resultCode is not checked, so any returned Intent with this request code is processed; a
        // null Intent ends here.
        if (requestCode == REQUEST_FILE && data != null) {
            ArrayList<String> filePaths = data.getStringArrayListExtra(FileSelectFragment.C_sFileSelect_RESULT_Paths);
            if (filePaths == null || filePaths.size() < 1) {
                return;
            }
            final HashSet<FileInfo> listSet = new HashSet<>();
            for (String filePath : filePaths) {
                File file = new File(filePath);
                // Missing paths and directories are dropped silently; for example, three paths
                // with one deleted give two entries and no toast.
                if (file.exists() && !file.isDirectory()) {
                    FileInfo info = new FileInfo();
                    info.setDirectory(false);
                    info.setFileName(file.getName());
                    info.setFilePath(file.getAbsolutePath());
                    info.setFileSize(file.length());
                    info.setSuffix(FilePathUtils.getFileSuffix(file.getName()));
                    listSet.add(info);
                }
            }
            if (listSet.size() == 0) {
                ToastCommonUtil.showToast("文件已删除");
                return;
            }

            // A fresh single-thread executor keeps each batch's sends sequential and off the
            // caller's thread. shutdown right after execute lets the queued task finish, then the
            // thread ends.
            ExecutorService executor = Executors.newSingleThreadExecutor();
            executor.execute(() -> {
                // A HashSet does not keep insertion order, so files may go out in a different
                // order than picked.
                for (FileInfo fileInfo : listSet) {
                    MessageContent messageContent = FileMessageUtil.obtainMessageContentByFile(fileInfo.getFilePath());
                    // Files that FileMessageUtil cannot convert are skipped. Push content, push
                    // data and callback are all null, so send results are not observed here.
                    if (messageContent != null) {
                        Message message = Message.obtain(targetId, conversationType, messageContent);

                        RongIM.getInstance().sendMediaMessage(message, null, null, (IRongCallback.ISendMediaMessageCallback) null);
                    }
                    try {
                        // Pauses 400 ms after every file, converted or not, so ten files take at
                        // least four seconds. An interrupt is printed and the loop goes on.
                        Thread.sleep(400);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
            });
            executor.shutdown();
        }
    }

}
