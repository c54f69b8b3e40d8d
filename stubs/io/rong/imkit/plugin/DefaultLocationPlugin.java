// Stand-in for the IM UI kit's location plugin (io.rong.imkit.plugin.DefaultLocationPlugin): the
// place picked on the map screen comes back as a result and is sent as a location message to the
// conversation whose input started it.
package io.rong.imkit.plugin;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import io.rong.imkit.R;
import io.rong.imkit.RongExtension;
import io.rong.imkit.RongIM;
import io.rong.imlib.model.Message;
import io.rong.message.LocationMessage;

public abstract class DefaultLocationPlugin implements IPluginModule {
    private RongExtension extension;

    /** The chat input this plugin was tapped in, set by the input before onClick. */
    public void setCurrentExtension(RongExtension extension) {
        this.extension = extension;
    }

    @Override
    public String obtainTitle(Context context) {
        return context.getString(R.string.rc_plugin_location);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (resultCode != Activity.RESULT_OK || data == null || extension == null) {
            return;
        }
        LocationMessage content = LocationMessage.obtain(data.getDoubleExtra("lat", 0), data.getDoubleExtra("lng", 0),
                data.getStringExtra("poi"), null);
        RongIM.getInstance().sendMessage(Message.obtain(extension.getTargetId(), extension.getConversationType(), content), null, null, null);
    }
}
