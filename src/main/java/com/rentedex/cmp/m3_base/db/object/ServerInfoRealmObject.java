package com.rentedex.cmp.m3_base.db.object;

import com.rentedex.cmp.common.utils.GsonUtil;
import com.rentedex.cmp.m3_base.db.manager.serverinfo.entity.ServerInfo;

import io.realm.RealmObject;
import io.realm.annotations.PrimaryKey;

/** A stored server: its key and its ServerInfo as JSON. */
public class ServerInfoRealmObject extends RealmObject {
    @PrimaryKey
    private String serverID;
    private String jsonString;

    public String getServerID() {
        return serverID;
    }

    public void setServerID(String serverID) {
        this.serverID = serverID;
    }

    public String getJsonString() {
        return jsonString;
    }

    public void setJsonString(String jsonString) {
        this.jsonString = jsonString;
    }

    /** The server, or null when the JSON doesn't parse. */
    public ServerInfo getServerInfo() {
        ServerInfo serverInfo = GsonUtil.fromJson(jsonString, ServerInfo.class);
        if (serverInfo != null) {
            serverInfo.setpKey(serverID);
        }
        return serverInfo;
    }
}
