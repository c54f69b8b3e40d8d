package com.rentedex.rongyun.plugin;

import io.rong.imkit.IExtensionModule;
import io.rong.imkit.plugin.IPluginModule;
import io.rong.imlib.model.Conversation;

import java.util.ArrayList;
import java.util.List;

/**
 * The app's chat-input plugins, the same for every conversation type (the chat page then drops
 * those a conversation may not use).
 */
public class DefExtensionModule implements IExtensionModule {
    @Override
    public List<IPluginModule> getPluginModules(Conversation.ConversationType conversationType) {
        List<IPluginModule> plugins = new ArrayList<>();
        plugins.add(new ImageAndPhotoPlugin());
        plugins.add(new FilePlugin());
        plugins.add(new LocationPlugin());
        plugins.add(new AudioAndVideoPlugin());
        plugins.add(new NewCollaborationPlugin());
        plugins.add(new NewTemplatePlugin());
        plugins.add(new NewMeetingPlugin());
        plugins.add(new NewSchedulePlugin());
        plugins.add(new NewTaskPlugin());
        plugins.add(new ZhumuPlugin());
        return plugins;
    }
}
