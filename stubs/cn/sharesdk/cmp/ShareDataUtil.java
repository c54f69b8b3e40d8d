// Stand-in for the share module's helpers (cn.sharesdk.cmp.ShareDataUtil). The collection service
// is a server that isn't here, so collecting is refused; the panel's extra item is print, which
// prints the shared file through the app's print manager (the module's items are the maker's code).
package cn.sharesdk.cmp;

import android.app.Activity;

import com.rentedex.cmp.common.extentions.AndroidUtil;
import com.rentedex.cmp.lib_print.CMPPrintManager;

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
        CustomerLogo print = new CustomerLogo("print", "打印");
        print.listener = () -> {
            // a file without a picture suffix (a cached download) prints as a picture, as in the picture menu
            String path = shareInfo.path[0];
            try {
                CMPPrintManager.with(activity).print(CMPPrintManager.canPrint(path) ? path : path + ".m3cmpfakepngsuffix");
            } catch (Exception e) {
                AndroidUtil.toastShort(e.getMessage());
            }
        };
        items.add(print);
        return items;
    }
}
