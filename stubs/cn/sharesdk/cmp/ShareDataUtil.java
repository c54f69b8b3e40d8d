// Stand-in for the share module's helpers (cn.sharesdk.cmp.ShareDataUtil). The collection service
// is a server that isn't here, so collecting is refused; the panel's extra item is print.
package cn.sharesdk.cmp;

import android.app.Activity;

import cn.sharesdk.onekeyshare.CustomerLogo;
import cn.sharesdk.onekeyshare.ShareUtils;

import java.util.ArrayList;
import java.util.List;

public class ShareDataUtil {

    public static void ShareHelper_collect(String path, String netUrl, CollectResult result) {
        if (result != null) {
            result.onError("收藏服务不可用");
        }
    }

    public static List<CustomerLogo> ShareHelper_getFilePendingShareItems(Activity activity, ShareUtils.ShareInfo shareInfo) {
        List<CustomerLogo> items = new ArrayList<>();
        items.add(new CustomerLogo("print", "打印"));
        return items;
    }
}
