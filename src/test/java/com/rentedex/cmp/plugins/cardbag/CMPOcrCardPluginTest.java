package com.rentedex.cmp.plugins.cardbag;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.webkit.WebView;

import com.google.gson.Gson;
import com.rentedex.cmp.common.base.BaseApplication;
import com.rentedex.cmp.ui.CardbagDefaultActivity;
import com.rentedex.cmp.ui.CardbagPackageActivity;
import com.rentedex.cpm.lib_cardbag.bean.CardbagData;

import org.apache.cordova.CordovaActivity;
import org.apache.cordova.CordovaWebView;
import org.apache.cordova.WebviewManager;
import org.apache.cordova.engine.SystemWebViewEngine;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.List;

/**
 * A page opens the card bag through the plugin, by its config.xml name.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = BaseApplication.class)
public class CMPOcrCardPluginTest {

    @Test
    public void pagesOpenPackagesAndGetTheInvoicesChosenForTheirForm() {
        CordovaActivity host = Robolectric.buildActivity(CordovaActivity.class).setup().get();
        host.loadUrl("http://ocr.v5.cmp/v1.0.0/html/createOcr.html");
        List<CordovaWebView> views = WebviewManager.listCordovaWebView;
        SystemWebViewEngine.ExposedJsApi bridge = (SystemWebViewEngine.ExposedJsApi)
                shadowOf((WebView) views.get(views.size() - 1).getView()).getJavascriptInterface("_cordovaNative");

        String answer = bridge.exec("CMPOcrCardPlugin", "openPackage", "Ocr1",
                "[{\"id\":12,\"name\":\"日常报销\",\"templateId\":1002,\"formId\":2002,\"summaryId\":\"-8001\",\"edit\":false}]");
        assertTrue(answer, answer.startsWith("cordova.callbackFromNative(\"Ocr1\",true,1,"));
        Intent opened = shadowOf(host).getNextStartedActivity();
        assertEquals(CardbagPackageActivity.class.getName(), opened.getComponent().getClassName());
        assertEquals(12, opened.getLongExtra("id", 0));
        assertEquals("-8001", opened.getStringExtra("summaryId"));
        assertFalse(opened.getBooleanExtra("edit", true));

        assertNull(bridge.exec("CMPOcrCardPlugin", "openCardbag", "Ocr2", "[{\"templateId\":1001,\"formId\":2001}]"));
        opened = shadowOf(host).getNextStartedActivity();
        assertEquals(CardbagDefaultActivity.class.getName(), opened.getComponent().getClassName());
        assertEquals(2, opened.getIntExtra("fromType", 0));
        assertEquals(2001, opened.getLongExtra("formId", 0));

        CMPOcrCardPlugin.oneClick(new Gson().fromJson("{\"id\":10001,\"templateId\":1001,\"formId\":2001,\"status\":1}", CardbagData.class));
        String result = bridge.retrieveJsMessages();
        assertTrue(result, result.startsWith("cordova.callbackFromNative(\"Ocr2\",true,1,[{\"id\":10001,"));

        answer = bridge.exec("CMPOcrCardPlugin", "openPackage", "Ocr3", "[{}]");
        assertTrue(answer, answer.startsWith("cordova.callbackFromNative(\"Ocr3\",false,"));
    }
}
