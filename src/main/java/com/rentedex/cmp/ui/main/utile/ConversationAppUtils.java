/*
 * Maps a message category to the display name of the app that sends it, read from string resources
 * through the application on each call. A new ConversationApp is created every time, so callers
 * may keep the one they get.
 */
package com.rentedex.cmp.ui.main.utile;

import com.rentedex.cmp.R;
import com.rentedex.cmp.common.base.BaseApplication;

/** Names of the office apps that send card messages, by message category (the app id). */
public class ConversationAppUtils {
    /**
     * Created eagerly when the class loads.
     */
    private static final ConversationAppUtils INSTANCE = new ConversationAppUtils();

    public static ConversationAppUtils getInstance() {
        return INSTANCE;
    }

    public static class ConversationApp {
        private final String name;

        ConversationApp(String name) {
            this.name = name;
        }

        public String getName() {
            return name;
        }
    }

    public ConversationApp getConversationApp(String category) {
        int name;
        // A null category is treated as empty and falls to the default name; only "1", "6", "11"
        // and "30" have names of their own.
        switch (category == null ? "" : category) {
            case "1":
                name = R.string.conversation_app_collaboration;
                break;
            case "6":
                name = R.string.conversation_app_meeting;
                break;
            case "11":
                name = R.string.conversation_app_calendar;
                break;
            case "30":
                name = R.string.conversation_app_task;
                break;
            default:
                name = R.string.conversation_app_default;
        }
        // Resolved with the application's resources at call time, so the name follows the app's
        // current language.
        return new ConversationApp(BaseApplication.getInstance().getString(name));
    }
}
