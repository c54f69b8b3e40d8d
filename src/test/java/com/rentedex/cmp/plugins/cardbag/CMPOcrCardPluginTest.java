/*
 * Checks that the card bag plugin's openPackage action refuses an argument object that has no id:
 * the page's callback is answered with a failure and no screen is started.
 */
package com.rentedex.cmp.plugins.cardbag;

import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import com.rentedex.cmp.common.base.BaseApplication;
import com.rentedex.cpm.lib_cardbag.CardbagServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/**
 * The plugin's refusal; the screens it opens are tested from it in the card bag screens' tests.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = BaseApplication.class)
public class CMPOcrCardPluginTest {

    @Test
    public void aPackageWithoutItsIdIsRefused() {
        CardbagServer.Page page = new CardbagServer.Page();
        // The argument array holds one empty object, so no id is present; "Ocr" is the callback id
        // that the answer echoes.
        String answer = page.bridge.exec("CMPOcrCardPlugin", "openPackage", "Ocr", "[{}]");
        // The second argument of callbackFromNative is the success flag, so false marks the call
        // as refused.
        assertTrue(answer, answer.startsWith("cordova.callbackFromNative(\"Ocr\",false,"));
        assertNull(shadowOf(page.host).getNextStartedActivity());
    }
}
