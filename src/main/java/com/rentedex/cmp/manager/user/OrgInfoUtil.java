package com.rentedex.cmp.manager.user;

import com.rentedex.cmp.R;
import com.rentedex.cmp.common.base.BaseApplication;

import java.util.ArrayList;
import java.util.List;

/**
 * The organisation directories that turn an organisation code into its server address, as the
 * setting R.array.org_environments names them ("name|url"); an entry without a url is not usable.
 * cur is the one in use, the first at start.
 */
public class OrgInfoUtil {
    private static List<OrgInfo> list;
    public static OrgInfo cur = getList().get(0);

    public static synchronized List<OrgInfo> getList() {
        if (list == null) {
            list = new ArrayList<>();
            for (String item : BaseApplication.getInstance().getResources().getStringArray(R.array.org_environments)) {
                String[] parts = item.split("\\|", 2);
                list.add(new OrgInfo(parts[0], parts.length > 1 ? parts[1] : ""));
            }
        }
        return list;
    }

    public static void setCur(OrgInfo info) {
        cur = info;
    }

    public static class OrgInfo {
        public final String name;
        public final String url;

        public OrgInfo(String name, String url) {
            this.name = name;
            this.url = url;
        }
    }
}
