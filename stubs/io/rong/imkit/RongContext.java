// Stand-in for the IM UI kit's context (io.rong.imkit.RongContext): exists once RongIM.init ran;
// holds the registered message providers, the kit's event bus and the cached notification
// settings of conversations.
package io.rong.imkit;

import android.content.Context;
import android.content.ContextWrapper;

import java.util.HashMap;
import java.util.Map;

import io.rong.eventbus.EventBus;
import io.rong.imkit.model.ConversationKey;
import io.rong.imkit.model.ProviderTag;
import io.rong.imkit.widget.provider.IContainerItemProvider;
import io.rong.imlib.model.Conversation;
import io.rong.imlib.model.MessageContent;

public class RongContext extends ContextWrapper {
    private static RongContext instance;
    private final Map<Class<? extends MessageContent>, IContainerItemProvider.MessageProvider> templates = new HashMap<>();
    private final Map<ConversationKey, Conversation.ConversationNotificationStatus> notifyStatus = new HashMap<>();

    private RongContext(Context base) {
        super(base);
    }

    static void init(Context context) {
        instance = new RongContext(context.getApplicationContext());
    }

    /** Null until RongIM.init. */
    public static RongContext getInstance() {
        return instance;
    }

    public EventBus getEventBus() {
        return EventBus.getDefault();
    }

    public void setConversationNotifyStatusToCache(ConversationKey key, Conversation.ConversationNotificationStatus status) {
        notifyStatus.put(key, status);
    }

    public Conversation.ConversationNotificationStatus getConversationNotifyStatusFromCache(ConversationKey key) {
        return notifyStatus.get(key);
    }

    void registerMessageTemplate(IContainerItemProvider.MessageProvider provider) {
        ProviderTag tag = provider.getClass().getAnnotation(ProviderTag.class);
        if (tag == null) {
            // This stub throws IllegalArgumentException, where the kit throws a plain
            // RuntimeException, so only a catch of RuntimeException fits both.
            throw new IllegalArgumentException(provider.getClass() + " has no @ProviderTag");
        }
        templates.put(tag.messageContent(), provider);
    }

    /** The provider registered for a content class or its nearest registered superclass; null if none. */
    public IContainerItemProvider.MessageProvider getMessageTemplate(Class<? extends MessageContent> type) {
        for (Class<?> c = type; c != null && MessageContent.class.isAssignableFrom(c); c = c.getSuperclass()) {
            IContainerItemProvider.MessageProvider provider = templates.get(c);
            if (provider != null) {
                return provider;
            }
        }
        return null;
    }
}
