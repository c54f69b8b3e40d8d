// Stand-in for the IM UI kit's chat input (io.rong.imkit.RongExtension): a text field with a send
// button, and a plugin board listing the plugins of the registered extension modules for the
// conversation; a plugin tap runs the plugin (unless the app's intercepter takes it), and a
// plugin's activity result comes back to that plugin.
package io.rong.imkit;

import android.content.Context;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import io.rong.imkit.message.QuoteMessage;
import io.rong.imkit.plugin.DefaultLocationPlugin;
import io.rong.imkit.plugin.IPluginModule;
import io.rong.imkit.utils.QuoteManager;
import io.rong.imlib.model.Conversation;
import io.rong.imlib.model.Message;
import io.rong.imlib.model.MessageContent;
import io.rong.message.TextMessage;

public class RongExtension extends LinearLayout {
    /** Sees each plugin tap first; true means it was handled and the plugin does not run. */
    public interface RongExtensionClickIntercepter {
        boolean intercept(IPluginModule plugin);
    }

    private static final int PLUGIN_REQUEST = 1 << 8;

    private final List<IPluginModule> plugins = new ArrayList<>();
    private Fragment fragment;
    private Conversation.ConversationType conversationType;
    private String targetId;
    private RongExtensionClickIntercepter intercepter;
    private IPluginModule resultPlugin;
    private final EditText input;
    private final LinearLayout pluginBoard;

    public RongExtension(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        inflate(context, R.layout.rc_ext_extension_bar, this);
        input = findViewById(R.id.rc_edit_text);
        pluginBoard = findViewById(R.id.rc_plugin_layout);
        findViewById(R.id.rc_send_toggle).setOnClickListener(v -> sendText());
        findViewById(R.id.rc_plugin_toggle).setOnClickListener(v -> {
            if (pluginBoard.getVisibility() == VISIBLE) {
                pluginBoard.setVisibility(GONE);
            } else {
                showPlugins();
            }
        });
    }

    /** Binds the input to a conversation and takes the plugins the registered modules give for its type. */
    public void setConversation(Fragment fragment, Conversation.ConversationType type, String targetId) {
        this.fragment = fragment;
        this.conversationType = type;
        this.targetId = targetId;
        plugins.clear();
        for (IExtensionModule module : new ArrayList<>(RongExtensionManager.getInstance().getExtensionModules())) {
            List<IPluginModule> list = module.getPluginModules(type);
            if (list != null) {
                plugins.addAll(list);
            }
        }
    }

    public Conversation.ConversationType getConversationType() {
        return conversationType;
    }

    public String getTargetId() {
        return targetId;
    }

    public Fragment getFragment() {
        return fragment;
    }

    /** The live plugin list; what is removed from it no longer shows. */
    public List<IPluginModule> getPluginModules() {
        return plugins;
    }

    public void removePlugin(IPluginModule plugin) {
        plugins.remove(plugin);
        if (pluginBoard.getVisibility() == VISIBLE) {
            showPlugins();
        }
    }

    public void setRongExtensionClickIntercepter(RongExtensionClickIntercepter intercepter) {
        this.intercepter = intercepter;
    }

    /** Starts an activity whose result (requestCode below 256) goes back to the plugin. */
    public void startActivityForPluginResult(Intent intent, int requestCode, IPluginModule plugin) {
        if ((requestCode & ~0xff) != 0) {
            throw new IllegalArgumentException("requestCode must be less than 256");
        }
        resultPlugin = plugin;
        fragment.startActivityForResult(intent, PLUGIN_REQUEST | requestCode);
    }

    /** Hands a result started by {@link #startActivityForPluginResult} to its plugin; false for other results. */
    public boolean onActivityPluginResult(int requestCode, int resultCode, Intent data) {
        if ((requestCode & ~0xff) != PLUGIN_REQUEST || resultPlugin == null) {
            return false;
        }
        resultPlugin.onActivityResult(requestCode & 0xff, resultCode, data);
        return true;
    }

    /** Shows the plugin board, one labelled entry per plugin. */
    public void showPlugins() {
        pluginBoard.removeAllViews();
        for (final IPluginModule plugin : plugins) {
            TextView item = new TextView(getContext());
            item.setText(plugin.obtainTitle(getContext()));
            item.setGravity(Gravity.CENTER_VERTICAL);
            item.setCompoundDrawablesWithIntrinsicBounds(plugin.obtainDrawable(getContext()), null, null, null);
            item.setPadding(16, 16, 16, 16);
            item.setOnClickListener(v -> onPluginClick(plugin));
            pluginBoard.addView(item);
        }
        pluginBoard.setVisibility(VISIBLE);
    }

    private void onPluginClick(IPluginModule plugin) {
        if (intercepter != null && intercepter.intercept(plugin)) {
            return;
        }
        if (plugin instanceof DefaultLocationPlugin) {
            ((DefaultLocationPlugin) plugin).setCurrentExtension(this);
        }
        pluginBoard.setVisibility(GONE);
        plugin.onClick(fragment, this);
    }

    /** Sends the typed text, as a quote reply when a message was chosen to be quoted. */
    private void sendText() {
        String text = input.getText().toString();
        if (TextUtils.isEmpty(text.trim())) {
            return;
        }
        String quote = QuoteManager.getInstance().getmExtra();
        MessageContent content = quote != null ? QuoteMessage.obtain(text, quote) : TextMessage.obtain(text);
        QuoteManager.getInstance().setmExtra(null);
        RongIM.getInstance().sendMessage(Message.obtain(targetId, conversationType, content), null, null, null);
        input.setText("");
    }

    /** Closes the plugin board; false when it was already closed. */
    public boolean collapse() {
        if (pluginBoard.getVisibility() != VISIBLE) {
            return false;
        }
        pluginBoard.setVisibility(GONE);
        return true;
    }
}
