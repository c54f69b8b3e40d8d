package com.rentedex.cmp.ui.serversite.listener;

/**
 * What the server-address fragments ask of their screen (ServerSiteActivity).
 */
public interface ServerSiteOperatListener {
    /** Opens the add form, starting the QR scan at once when asked. */
    void addServerSite(boolean autoStartScanQrcode);

    /** Opens the edit form of the stored server with this key. */
    void viewServerInfo(String serverKey);

    /** Checks the server at the first address that answers and stores it with this note. */
    void saveServerInfo(String hint, String... addrs);

    /** Deletes the stored server with this key. */
    void deleteServerInfo(String serverKey);

    /** Goes back one fragment, or closes the screen. */
    void back();
}
