// Stand-in for the share panel (cn.sharesdk.onekeyshare.ShareUtils). The share platforms are
// servers that aren't here: the stand-in hands what is shared to Android's share sheet as text
// (the links, or the paths when there are none).
package cn.sharesdk.onekeyshare;

import android.app.Activity;
import android.content.Intent;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.List;

public class ShareUtils {

    public static void startShare(Activity activity, ShareInfo shareInfo, ShareCallback callback) {
        String[] items = shareInfo.pathUrls != null ? shareInfo.pathUrls : shareInfo.path;
        List<String> lines = new ArrayList<>();
        if (items != null) {
            for (String item : items) {
                if (!TextUtils.isEmpty(item)) {
                    lines.add(item);
                }
            }
        }
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("text/plain");
        intent.putExtra(Intent.EXTRA_TEXT, TextUtils.join("\n", lines));
        activity.startActivity(Intent.createChooser(intent, null));
        if (callback != null) {
            callback.onShared(shareInfo);
        }
    }

    public interface ShareCallback {
        void onShared(ShareInfo shareInfo);
    }

    public static class ShareInfo {
        public String type;
        public String[] path;
        public String[] pathUrls;
        public List<CustomerLogo> pendingShareItems;
    }
}
