/*
 * Signs in to a local office server before each test and stops it afterwards. The test then drives
 * the card list and package screens that the card bag plugin opens from a page. It checks that
 * adding a card, one-click reimbursement and committing a package each start a web screen with the
 * expected page and parameters, which are read back from the serialized page info. In between, it
 * marks the create page's app package as downloading, and this must block the add button with a
 * progress toast.
 */
package com.rentedex.cmp.utiles;

import static com.rentedex.cpm.lib_cardbag.CardbagServer.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.widget.TextView;
import android.widget.Toast;

import com.rentedex.cmp.R;
import com.rentedex.cmp.common.base.BaseApplication;
import com.rentedex.cmp.m3_base.db.manager.serverinfo.ServerInfoManager;
import com.rentedex.cmp.m3_base.db.object.AppInfo;
import com.rentedex.cmp.m3_base.entity.StackPageInfo;
import com.rentedex.cmp.m3_base.manager.MAppManager;
import com.rentedex.cmp.ui.CardbagListActivity;
import com.rentedex.cmp.ui.CardbagPackageActivity;
import com.rentedex.cpm.lib_cardbag.CardbagServer;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import java.util.Collections;

/**
 * The card bag's web pages (new card, form transfer, form summary), refused while the page's
 * app package is being updated.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = BaseApplication.class, qualifiers = "w400dp-h1200dp")
public class CardbagCreateUtilTest {
    private CardbagServer server;

    @Before
    public void signIn() throws Exception {
        server = CardbagServer.signIn();
    }

    @After
    public void stop() {
        // The download flag is cleared before the server stops, so the blocked state set mid-test
        // does not reach the next test even when an assertion fails first.
        MAppManager.setDownloadApp(false, null, null);
        server.stop();
    }

    /**
     * The started screen's pageInfo extra is a StackPageInfo whose getParam string is parsed as
     * one JSON object; an intent without that extra gives a null here and getParam then throws.
     */
    private static JSONObject params(Intent page) throws Exception {
        return new JSONObject(((StackPageInfo) page.getSerializableExtra("pageInfo")).getParam());
    }

    /**
     * Reads the text from the tv_toast field of the latest toast's custom view, so it only works
     * for toasts built with that layout.
     */
    private static String toastText() {
        Toast toast = ShadowToast.getLatestToast();
        return ((TextView) toast.getView().findViewById(R.id.tv_toast)).getText().toString();
    }

    @Test
    public void cardPagesOpenUnlessTheirAppIsBeingUpdated() throws Exception {
        CardbagServer.Page page = new CardbagServer.Page();
        // The plugin action opens the card list for one template and form pair; Page.open returns
        // the intent the plugin started, which becomes this activity's launch intent.
        CardbagListActivity cards = Robolectric.buildActivity(CardbagListActivity.class, page.open("openCardList",
                "[{\"id\":1,\"templateId\":1001,\"formId\":2001,\"templateName\":\"差旅报销\"}]")).setup().get();
        RecyclerView list = cards.findViewById(R.id.rv_cardbag_list);
        // A count of 2 shows the server's reply has arrived and been bound; await keeps idling the
        // main looper until then.
        await(() -> list.getAdapter().getItemCount() == 2);

        cards.findViewById(R.id.tv_card_list_add).performClick();
        Intent create = shadowOf(cards).getNextStartedActivity();
        assertEquals("http://ocr.v5.cmp/v1.0.0/html/createOcr.html", create.getStringExtra("url"));
        // conditionId 1 is the id passed to openCardList.
        assertEquals("1", params(create).getString("conditionId"));

        // Registers the app that serves the create page, with domain v5 and version 1.0.0 as in
        // its URL, under the current server. It then marks appId 62 as downloading with 40% as the
        // progress text.
        AppInfo ocr = new AppInfo();
        ocr.setAppId("62");
        ocr.setName("ocr");
        ocr.setDomain("v5");
        ocr.setVersion("1.0.0");
        ocr.setServerID(ServerInfoManager.getServerInfo().getServerID());
        MAppManager.saveAppInfo(ocr);
        MAppManager.resetStaticApps();
        MAppManager.setDownloadApp(true, Collections.singletonList("62"), null);
        MAppManager.updateProcess = "40%";
        cards.findViewById(R.id.tv_card_list_add).performClick();
        // No screen starts while the package downloads, and the toast embeds the updateProcess
        // value of 40%.
        assertNull(shadowOf(cards).getNextStartedActivity());
        assertEquals("应用包正在更新（40%），请稍后再试", toastText());

        MAppManager.setDownloadApp(false, null, null);
        // The one-click button of the first card row waits on a server reply before starting the
        // transfer page, so the test peeks with await before taking the intent.
        list.getChildAt(0).findViewById(R.id.tv_item_cardbag_card_one_click).performClick();
        await(() -> shadowOf(cards).peekNextStartedActivity() != null);
        Intent transfer = shadowOf(cards).getNextStartedActivity();
        assertEquals("http://ocr.v5.cmp/v1.0.0/html/ocrTransfer.html", transfer.getStringExtra("url"));
        // The invoice ids come from the server's data for this card, joined by a comma.
        assertEquals("112,111", params(transfer).getString("invoiceIdList"));

        // This package already has summaryId -8001 and edit set to false, so committing it opens
        // the collaboration summary page with that id.
        CardbagPackageActivity inReimbursement = Robolectric.buildActivity(CardbagPackageActivity.class, page.open("openPackage",
                "[{\"id\":12,\"name\":\"日常报销 03-29\",\"templateId\":1002,\"formId\":2002,\"summaryId\":\"-8001\",\"edit\":false}]")).setup().get();
        inReimbursement.findViewById(R.id.ll_cardbag_package_commit).performClick();
        await(() -> shadowOf(inReimbursement).peekNextStartedActivity() != null);
        Intent summary = shadowOf(inReimbursement).getNextStartedActivity();
        assertEquals("http://collaboration.v5.cmp/v/html/details/summary.html", summary.getStringExtra("url"));
        assertEquals("-8001", params(summary).getString("summaryId"));
    }
}
