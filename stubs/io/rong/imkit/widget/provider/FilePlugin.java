// Stand-in for the IM UI kit's file plugin (io.rong.imkit.widget.provider.FilePlugin): the file
// entry of the chat input; the app's subclass gives its picker and sending.
package io.rong.imkit.widget.provider;

import io.rong.imkit.plugin.IPluginModule;

public abstract class FilePlugin implements IPluginModule {
}
