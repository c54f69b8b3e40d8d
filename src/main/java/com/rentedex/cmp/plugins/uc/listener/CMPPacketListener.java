package com.rentedex.cmp.plugins.uc.listener;

import org.jivesoftware.smack.packet.Packet;

/**
 * Gets each packet the native chat (UC) connection receives.
 */
public interface CMPPacketListener {
    void processPacket(Packet packet);
}
