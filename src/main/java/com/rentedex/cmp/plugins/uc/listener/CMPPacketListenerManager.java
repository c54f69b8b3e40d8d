package com.rentedex.cmp.plugins.uc.listener;

import org.jivesoftware.smack.PacketListener;
import org.jivesoftware.smack.packet.Packet;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Hands each packet of the native chat (UC) connection to the registered listeners (the pages'
 * chat plugins).
 */
public class CMPPacketListenerManager implements PacketListener {
    private final List<CMPPacketListener> listeners = new CopyOnWriteArrayList<>();

    public void addCmpPacketListener(CMPPacketListener listener) {
        if (!listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    public void removeCmpPacketListener(CMPPacketListener listener) {
        listeners.remove(listener);
    }

    @Override
    public void processPacket(Packet packet) {
        for (CMPPacketListener listener : listeners) {
            listener.processPacket(packet);
        }
    }
}
