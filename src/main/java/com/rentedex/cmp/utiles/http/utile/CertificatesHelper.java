package com.rentedex.cmp.utiles.http.utile;

import com.rentedex.cmp.common.utils.HttpsHelper;
import com.rentedex.cmp.lib_http.OkHttpUtil;

/**
 * Once a server is chosen, certificates are checked again: the client made while its address was
 * tried is dropped, and the next request builds one that checks them.
 */
public class CertificatesHelper {
    public static void reFreshCertificates() {
        HttpsHelper.checkSSL = true;
        OkHttpUtil.clientt = null;
    }
}
