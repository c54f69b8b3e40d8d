package com.rentedex.cmp.ui.main.conversation.utile;

import com.rentedex.cmp.m3_base.db.manager.serverinfo.ServerInfoManager;
import com.rentedex.cmp.m3_base.db.manager.serverinfo.entity.ServerInfo;
import com.rentedex.cmp.m3_base.db.manager.userinfo.CMPUserInfoManager;
import com.rentedex.cmp.m3_base.db.manager.userinfo.entity.UserInfo;
import com.rentedex.cmp.m3_base.db.module.CMPDefaultRealmModule;
import com.rentedex.cmp.m3_base.utils.DBUtils;
import com.rentedex.uc.AppContext;

import io.realm.Realm;
import io.realm.RealmConfiguration;

/**
 * The message list of the signed-in user of the current server lives in its own realm file.
 */
public class ConversationRealmUtile {
    private static RealmConfiguration configuration;

    /** The current user's message-list realm; the caller closes it. */
    public static synchronized Realm getRealm() {
        if (configuration == null) {
            ServerInfo server = ServerInfoManager.getServerInfo();
            UserInfo user = CMPUserInfoManager.getUserInfo();
            String name = "conversation_" + (server == null ? "" : server.getServerID()) + "_" + (user == null ? "" : user.getUserID()) + ".realm";
            configuration = DBUtils.getEncryptionRealmConfiguration(AppContext.getInstance(), name, new CMPDefaultRealmModule());
        }
        return Realm.getInstance(configuration);
    }

    /** Forgets the file, so that the next use opens the one of the user then signed in. */
    public static synchronized void clearConversationRealmConfiguration() {
        configuration = null;
    }
}
