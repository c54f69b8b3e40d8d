package com.rentedex.rongyun.fragment;

import com.rentedex.rongyun.action.TransferOpinionClickAction;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.rentedex.rongyun.action.CollectClickAction;
import com.rentedex.rongyun.action.CombineForwardClickAction;
import com.rentedex.rongyun.action.DeleteClickAction;
import com.rentedex.rongyun.action.ItemByItemForwardClickAction;

import io.rong.imkit.IClickActions;
import io.rong.imkit.R;
import io.rong.imkit.RongExtension;
import io.rong.imkit.fragment.ConversationFragment;

import java.util.ArrayList;
import java.util.List;

/**
 * The app's chat: the kit's conversation with the app's multi-select actions (forward one by
 * one, forward as one record, collect, delete), and a hook that gets the chat input once it
 * exists, to fit its plugins to the conversation.
 */
public class RongConversationFragment extends ConversationFragment {
    /** The request code the forward actions start the conversation picker with. */
    private static final int FORWARD_REQUEST = 104;

    public interface OnRongExtensionInterface {
        void onRongExtension(RongExtension extension);
    }

    private OnRongExtensionInterface onRongExtensionInterface;

    public void setOnRongExtensionInterface(OnRongExtensionInterface onRongExtensionInterface) {
        this.onRongExtensionInterface = onRongExtensionInterface;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        if (onRongExtensionInterface != null) {
            onRongExtensionInterface.onRongExtension((RongExtension) view.findViewById(R.id.rc_extension));
        }
    }

    @Override
    public List<IClickActions> getMoreClickActions() {
        List<IClickActions> actions = new ArrayList<>();
        actions.add(new ItemByItemForwardClickAction());
        actions.add(new CombineForwardClickAction());
        actions.add(new CollectClickAction());
        actions.add(new TransferOpinionClickAction());
        actions.add(new DeleteClickAction());
        return actions;
    }

    /** A forward that went out ends multi-select. */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == FORWARD_REQUEST && resultCode == Activity.RESULT_OK) {
            resetMoreActionState();
        }
    }
}
