package com.rentedex.rongyun.plugin;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.net.Uri;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.rentedex.cmp.common.base.BaseApplication;
import com.rentedex.cmp.m3_base.entity.StackPageInfo;
import com.rentedex.cmp.ui.StackWebViewActivity;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.annotation.Config;

import io.rong.imkit.R;
import io.rong.imkit.RongExtensionManager;
import io.rong.imkit.RongIM;
import io.rong.imkit.fragment.ConversationFragment;

@RunWith(RobolectricTestRunner.class)
@Config(application = BaseApplication.class)
public class ChatInputPluginsTest {
    @Test
    public void newTaskOpensTheTaskAppForTheOpenConversation() throws Exception {
        RongIM.init(RuntimeEnvironment.getApplication(), "key");
        RongIM.connect("me", null);
        RongExtensionManager.getInstance().getExtensionModules().clear();
        RongExtensionManager.getInstance().registerExtensionModule(new DefExtensionModule());
        FragmentActivity activity = Robolectric.setupActivity(FragmentActivity.class);
        ConversationFragment fragment = new ConversationFragment();
        fragment.setUri(Uri.parse("rong://" + activity.getPackageName() + "/conversation/group?targetId=g1"));
        activity.getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commitNow();

        activity.findViewById(R.id.rc_plugin_toggle).performClick();
        ViewGroup board = activity.findViewById(R.id.rc_plugin_layout);
        for (int i = 0; i < board.getChildCount(); i++) {
            View entry = board.getChildAt(i);
            if ("新建任务".equals(((TextView) entry).getText().toString())) {
                entry.performClick();
            }
        }

        Intent started = Shadows.shadowOf(activity).getNextStartedActivity();
        assertEquals(StackWebViewActivity.class.getName(), activity.getPackageManager().resolveActivity(started, 0).activityInfo.name);
        JSONObject page = new JSONObject(((StackPageInfo) started.getSerializableExtra("pageInfo")).getParam());
        assertEquals("30", page.getString("appId"));
        JSONObject params = page.getJSONObject("params");
        assertEquals("g1", params.getString("targetId"));
        assertEquals("group", params.getString("conversationType"));
        assertEquals("100", params.getString("sourceType"));
    }
}
