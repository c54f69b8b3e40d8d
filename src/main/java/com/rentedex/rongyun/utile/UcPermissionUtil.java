package com.rentedex.rongyun.utile;

import com.rentedex.rongyun.zx.ZhixinConfigUtile;

import io.rong.imlib.model.Message;
import io.rong.imlib.model.MessageContent;
import io.rong.message.FileMessage;
import io.rong.message.GIFMessage;
import io.rong.message.ImageMessage;
import io.rong.message.VoiceMessage;

import java.util.List;

/**
 * What the UC settings allow to be forwarded.
 */
public class UcPermissionUtil {
    /**
     * Whether these messages may be forwarded one by one: a voice message never may, and
     * pictures and files only where the UC settings let this device send media.
     */
    public static boolean hasSingleForwardPermission(List<Message> messages) {
        for (Message message : messages) {
            MessageContent content = message.getContent();
            if (content instanceof VoiceMessage) {
                return false;
            }
            if ((content instanceof FileMessage || content instanceof ImageMessage || content instanceof GIFMessage)
                    && !ZhixinConfigUtile.getCanSendMediaEnable()) {
                return false;
            }
        }
        return true;
    }
}
