// Stand-in for the IM UI kit's extension module (io.rong.imkit.IExtensionModule): hands the chat
// input the plugins for a conversation type.
package io.rong.imkit;

import java.util.List;

import io.rong.imkit.plugin.IPluginModule;
import io.rong.imlib.model.Conversation;

public interface IExtensionModule {
    List<IPluginModule> getPluginModules(Conversation.ConversationType conversationType);
}
