// Stand-in for the share panel (cn.sharesdk.onekeyshare.ShareUtils). The share platforms are
// servers that aren't here: sharing hands what is shared to Android's share sheet as text (the
// links, or the paths when there are none). The panel's pending items (e.g. print) are offered
// beside sharing, and choosing one runs its listener.
package cn.sharesdk.onekeyshare;

import android.app.Activity;
import android.content.Intent;
import android.text.TextUtils;

import com.rentedex.cmp.R;
import com.rentedex.cmp.m3_base.view.OptionDialog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class ShareUtils {

    public static void startShare(Activity activity, ShareInfo shareInfo, ShareCallback callback) {
        List<CustomerLogo> pending = shareInfo.pendingShareItems == null ? new ArrayList<>() : shareInfo.pendingShareItems;
        if (pending.isEmpty()) {
            send(activity, shareInfo, callback);
            return;
        }
        String[] labels = new String[pending.size() + 1];
        labels[0] = activity.getString(R.string.ssdk_oks_share);
        for (int i = 0; i < pending.size(); i++) {
            labels[i + 1] = pending.get(i).label;
        }
        new OptionDialog(activity, labels, chosen -> {
            int index = Arrays.asList(labels).indexOf(chosen);
            if (index == 0) {
                send(activity, shareInfo, callback);
            } else {
                pending.get(index - 1).listener.run();
            }
        }).show();
    }

    private static void send(Activity activity, ShareInfo shareInfo, ShareCallback callback) {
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
