package com.rentedex.rongyun.provider;

import static org.junit.Assert.assertEquals;

import android.net.Uri;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.rentedex.cmp.common.base.BaseApplication;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import io.rong.imkit.R;
import io.rong.imkit.RongIM;
import io.rong.imkit.fragment.ConversationFragment;
import io.rong.imkit.message.CMPRobotAtMessage;
import io.rong.imkit.message.CMPRobotMessage;
import io.rong.imkit.message.QuoteMessage;
import io.rong.imlib.model.Conversation;
import io.rong.imlib.model.Message;
import io.rong.imlib.model.MessageContent;

@RunWith(RobolectricTestRunner.class)
@Config(application = BaseApplication.class)
public class MessageProvidersTest {
    @Test
    public void quoteAndRobotMessagesRenderThroughTheirProviders() {
        RongIM.init(RuntimeEnvironment.getApplication(), "key");
        RongIM.registerMessageType(QuoteMessage.class);
        RongIM.registerMessageTemplate(new QuoteMessageProvider());
        RongIM.registerMessageType(CMPRobotMessage.class);
        RongIM.registerMessageTemplate(new CMPRobotMessageProvider());
        RongIM.registerMessageType(CMPRobotAtMessage.class);
        RongIM.registerMessageTemplate(new CMPRobotAtMessageProvider());
        RongIM.connect("me", null);
        send(QuoteMessage.obtain("see you", "{\"name\":\"Li\",\"content\":\"lunch?\"}"));
        send(CMPRobotMessage.obtain(new CMPRobotMessage.ZXRobotVO("Leave approved", "Li's leave was approved", "http://x/1")));
        send(CMPRobotAtMessage.obtain(new CMPRobotAtMessage.ZXRobotAtVO("Li", "peer")));

        FragmentActivity activity = Robolectric.setupActivity(FragmentActivity.class);
        ConversationFragment fragment = new ConversationFragment();
        fragment.setUri(Uri.parse("rong://" + activity.getPackageName() + "/conversation/private?targetId=peer"));
        activity.getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commitNow();

        ListView list = activity.findViewById(R.id.rc_list);
        ListAdapter adapter = list.getAdapter();
        assertEquals(3, adapter.getCount());
        View quote = adapter.getView(0, null, list);
        assertEquals("see you", text(quote, R.id.rc_item_quote_message_send));
        assertEquals("回复 Li: lunch?", text(quote, R.id.rc_item_quote_message_quote_content));
        View robot = adapter.getView(1, null, list);
        assertEquals("Leave approved", text(robot, R.id.tv_rc_item_robot_title));
        assertEquals("Li's leave was approved", text(robot, R.id.tv_rc_item_robot_content));
        assertEquals("@Li", text(adapter.getView(2, null, list), R.id.tv_rc_item_robot_at_content));
    }

    private static void send(MessageContent content) {
        RongIM.getInstance().sendMessage(Message.obtain("peer", Conversation.ConversationType.PRIVATE, content), null, null, null);
    }

    private static String text(View item, int id) {
        return ((TextView) item.findViewById(id)).getText().toString();
    }
}
