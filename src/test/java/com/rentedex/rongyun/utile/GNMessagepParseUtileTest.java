package com.rentedex.rongyun.utile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.rentedex.cmp.common.base.BaseApplication;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import io.rong.imkit.RongIM;
import io.rong.message.GroupNotificationMessage;

@RunWith(RobolectricTestRunner.class)
@Config(application = BaseApplication.class)
public class GNMessagepParseUtileTest {
    @Before
    public void setUp() {
        RongIM.init(RuntimeEnvironment.getApplication(), "key");
    }

    private static String summary(String operation, String data, String extra) {
        GroupNotificationMessage message = GroupNotificationMessage.obtain("u1", operation, data, "Zhang renamed the group");
        message.setExtra(extra);
        CharSequence text = GNMessagepParseUtile.getContentSummary(message);
        return text == null ? null : text.toString();
    }

    @Test
    public void groupNotificationBecomesItsText() {
        String data = "{\"operatorNickname\":\"Zhang\"}";
        assertEquals("Zhang 创建了群组「Dev」", summary("Create", data, "{\"groupName\":\"Dev\"}"));
        assertEquals("Zhang 退出了群组「Dev」", summary("Quit", data, "{\"groupName\":\"Dev\"}"));
        assertEquals("Zhang renamed the group", summary("Rename", data, "{\"groupName\":\"Dev\"}"));
        assertEquals("", summary("Unknown", data, "{\"groupName\":\"Dev\"}"));
    }

    @Test
    public void missingOrUnreadableNotificationsGiveNoTextOrTheGenericOne() {
        assertNull(summary("Create", null, "{\"groupName\":\"Dev\"}"));
        assertEquals("[群组通知]", summary("Create", "{\"operatorNickname\":\"Zhang\"}", "not json"));
    }
}
