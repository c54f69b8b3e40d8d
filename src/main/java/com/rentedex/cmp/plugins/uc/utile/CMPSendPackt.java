package com.rentedex.cmp.plugins.uc.utile;

import com.rentedex.uc.AppContext;

import org.jivesoftware.smack.packet.Packet;

/**
 * Sends a page's XMPP stanza, as it wrote it, over the native chat (UC) connection.
 */
public class CMPSendPackt {
    /** Throws when the chat is not connected. */
    public static void sendMessage(final String data, String to) throws Exception {
        Packet packet = new Packet() {
            @Override
            public String toXML() {
                return data;
            }
        };
        packet.setTo(to);
        AppContext.getInstance().connection2().sendPacket(packet);
    }
}
