/*
 * Brings an older Realm database file up to the schema the app's model classes expect, by creating
 * missing tables and appending missing columns through the dynamic schema API. getInstance hands
 * out one shared migration object, and migrate walks a fixed sequence of table blocks. Every block
 * is guarded by contains or hasField, so running it a second time on an already-current file
 * changes nothing. Tables that hold list links are handled after the tables they point to: Msg
 * comes before ConversationInfo, and RongUserInfoRealm before RongGroupInfoRealm. A final section
 * runs only for the file named myrealm.realm, so it adds tables and columns that other realm files
 * using this migration never get.
 */
package com.rentedex.cmp.m3_base.db;

import io.realm.DynamicRealm;
import io.realm.FieldAttribute;
import io.realm.RealmMigration;
import io.realm.RealmObjectSchema;

//升级realm规则
public class CMPRealmMigration implements RealmMigration {
    /**
     * Schema version number kept beside the migration. Realm only calls migrate when a file's
     * stored schema version is lower than the one its configuration declares. If this is the value
     * passed to that configuration, it has to be raised whenever a table or column is added below;
     * otherwise existing installs never run the new step.
     */
    public static int REALM_VERSION = 17; //数据库版本
    /**
     * Shared instance, created lazily by getInstance. The class has no instance fields, so one
     * object can serve every configuration that uses it.
     */
    private static CMPRealmMigration cmpRealmMigration;

    /**
     * Returns the cached instance, creating it on the first call and handing back that same object
     * on every later call.
     */
    public static CMPRealmMigration getInstance() {
        if (cmpRealmMigration == null) {
            cmpRealmMigration = new CMPRealmMigration();
        }
        return cmpRealmMigration;
    }

    /**
     * Realm calls this with a dynamic view of the file's schema while the migration runs. Each
     * decision comes from asking that schema whether a table or field already exists, not from
     * version arithmetic. Because of that, a file at any older version and a file that is already
     * current both end with the same tables and columns. Steps run top to bottom, and later steps
     * look up tables that earlier steps guarantee.
     */
    @Override
    public void migrate(DynamicRealm realm, long oldVersion, long newVersion) {

        //首次新建表
        if (!realm.getSchema().contains("RongUserInfoRealm")) {
            // Created near the top because RongGroupInfoRealm, further down, asks the schema for
            // this table to type its member list. keyId is the string primary key, so each user
            // row is unique by it. The seven extra columns are nullable strings, as String columns
            // added through the dynamic schema are by default.
            realm.getSchema().create("RongUserInfoRealm").addField("keyId", String.class, FieldAttribute.PRIMARY_KEY)
                    .addField("sId", String.class)
                    .addField("userId", String.class)
                    .addField("name", String.class)
                    .addField("updateTime", long.class)
                    .addField("extra1", String.class)
                    .addField("extra2", String.class)
                    .addField("extra3", String.class)
                    .addField("extra4", String.class)
                    .addField("extra5", String.class)
                    .addField("extra6", String.class)
                    .addField("extra7", String.class)
            ;
        }
        //首次新建表
        if (!realm.getSchema().contains("GroupNotifacationRealm")) {
            // Create-only: an existing GroupNotifacationRealm table is never patched, so a column
            // added to this model later would need its own hasField check here. id is the primary
            // key, and hide is a primitive, non-nullable boolean.
            realm.getSchema().create("GroupNotifacationRealm").addField("id", String.class, FieldAttribute.PRIMARY_KEY)
                    .addField("messageID", String.class)
                    .addField("receiveTime", long.class)
                    .addField("content", String.class)
                    .addField("lconUrl", String.class)
                    .addField("hide", boolean.class)
                    .addField("operatorUserId", String.class)
                    .addField("operatorUserName", String.class)
                    .addField("data", String.class)
                    .addField("operation", String.class)
                    .addField("extra1", String.class)
                    .addField("extra2", String.class)
                    .addField("extra3", String.class)
                    .addField("extra4", String.class)
                    .addField("extra5", String.class)
            ;
        }
        // Unlike most tables here, no field in CalenderConfigInfo carries PRIMARY_KEY, so no
        // column keeps rows unique. isAutoSync is a primitive boolean, and apps and syncTime are
        // nullable strings.
        if (!realm.getSchema().contains("CalenderConfigInfo")) {
            realm.getSchema().create("CalenderConfigInfo").addField("isAutoSync", boolean.class)
                    .addField("apps", String.class)
                    .addField("syncTime", String.class)
            ;
        }
        //升级数据库
        if (realm.getSchema().contains("LoginResultInfo")) {
            // LoginResultInfo is only patched, never created here. A file without this table skips
            // the block entirely and still has no such table afterwards.
            RealmObjectSchema loginResultInfoSchma = realm.getSchema().get("LoginResultInfo");
            // token and tokenExpired are both nullable strings, so login rows stored before the
            // upgrade read null for them until they are rewritten.
            if (!loginResultInfoSchma.hasField("token")) {
                loginResultInfoSchma.addField("token", String.class);
            }
            if (!loginResultInfoSchma.hasField("tokenExpired")) {
                loginResultInfoSchma.addField("tokenExpired", String.class);
            }
        }

        //升级数据库
        if (realm.getSchema().contains("Msg")) {
            // An existing Msg table gains jsonText and sentStatus. sentStatus is a primitive int,
            // so messages that were already stored read 0 once the column appears.
            RealmObjectSchema msgSchma = realm.getSchema().get("Msg");
            if (!msgSchma.hasField("jsonText")) {
                msgSchma.addField("jsonText", String.class);
            }
            if (!msgSchma.hasField("sentStatus")) {
                msgSchma.addField("sentStatus", int.class);
            }

        } else {//首次新建表
            // A fresh Msg table gets jsonText and sentStatus from the start, so a new file ends
            // with the same columns an upgraded one gets. messageId is the primary key. This table
            // must exist before ConversationInfo is created below, because that step types its
            // lastestMsg list with get("Msg"), which returns null for an absent table.
            realm.getSchema().create("Msg")
                    .addField("messageId", String.class, FieldAttribute.PRIMARY_KEY)
                    .addField("content", String.class)
                    .addField("title", String.class)
                    .addField("fromId", String.class)
                    .addField("subAppId", String.class)
                    .addField("appName", String.class)
                    .addField("iconUrl", String.class)
                    .addField("thirdAppId", String.class)
                    .addField("grade", String.class)
                    .addField("gotoParams", String.class)
                    .addField("createTime", String.class)
                    .addField("status", String.class)
                    .addField("senderName", String.class)
                    .addField("serverIdentifier", String.class)
                    .addField("senderMark", String.class)
                    .addField("senderFaceUrl", String.class)
                    .addField("readonly", String.class)
                    .addField("appType", String.class)
                    .addField("attachments", String.class)
                    .addField("increment", String.class)
                    .addField("type", String.class)
                    .addField("jsonText", String.class)
                    .addField("sentStatus", int.class)
            ;
        }
        //升级数据库
        if (realm.getSchema().contains("ConversationInfo")) {
            // Only the eight columns checked below are added on upgrade. The other
            // ConversationInfo columns, such as topSort, lastestMsg, unreadCount and isvisible,
            // are expected to be present already.
            RealmObjectSchema msgSchma = realm.getSchema().get("ConversationInfo");
            if (!msgSchma.hasField("msgIsVisible")) {
                // Added as a boxed Boolean and then made required, which gives a non-nullable
                // boolean column. That matches the primitive boolean declared when the table is
                // created fresh, and rows stored earlier read false instead of null.
                msgSchma.addField("msgIsVisible", Boolean.class).setNullable("msgIsVisible", false);
            }
            if (!msgSchma.hasField("path")) {
                msgSchma.addField("path", String.class);
            }
            if (!msgSchma.hasField("subType")) {
                msgSchma.addField("subType", String.class);
            }
            if (!msgSchma.hasField("iconUrl")) {
                msgSchma.addField("iconUrl", String.class);
            }
            if (!msgSchma.hasField("msgDisplayName")) {
                msgSchma.addField("msgDisplayName", String.class);
            }
            if (!msgSchma.hasField("setTopTimeMillis")) {
                // setTopTimeMillis, mark and departmentType are primitives, so conversations saved
                // before these columns existed read 0 or false for them. path, subType, iconUrl
                // and msgDisplayName, as strings, read null.
                msgSchma.addField("setTopTimeMillis", long.class);
            }
            if (!msgSchma.hasField("mark")) {
                msgSchma.addField("mark", boolean.class);
            }
            if (!msgSchma.hasField("departmentType")) {
                msgSchma.addField("departmentType", int.class);
            }
        } else {//首次新建表
            // A fresh ConversationInfo table, keyed by cId. lastestMsg is a list of Msg rows. The
            // Msg block above either upgrades or creates Msg on every run, so that table is always
            // there when this line looks it up.
            realm.getSchema().create("ConversationInfo")
                    .addField("cId", String.class, FieldAttribute.PRIMARY_KEY)
                    .addField("topSort", int.class)
                    .addField("type", int.class)
                    .addField("subType", String.class)
                    .addRealmListField("lastestMsg", realm.getSchema().get("Msg"))
                    .addField("unreadCount", int.class)
                    .addField("timestamp", long.class)
                    .addField("isvisible", boolean.class)
                    .addField("msgIsVisible", boolean.class)
                    .addField("path", String.class)
                    .addField("iconUrl", String.class)
                    .addField("msgDisplayName", String.class)
                    .addField("setTopTimeMillis", long.class)
                    .addField("mark", boolean.class)
                    .addField("departmentType", int.class)
            ;
        }

        //升级数据库
        if (realm.getSchema().contains("OffUserRealmObj")) {
            // OffUserRealmObj has no primary key in either branch. Each of the thirteen hasField
            // checks adds one nullable string column, so users stored before the upgrade read null
            // for every field added here.
            RealmObjectSchema msgSchma = realm.getSchema().get("OffUserRealmObj");
            if (!msgSchma.hasField("nameChartFSpell")) {
                msgSchma.addField("nameChartFSpell", String.class);
            }
            if (!msgSchma.hasField("deputyPostNames")) {
                msgSchma.addField("deputyPostNames", String.class);
            }
            if (!msgSchma.hasField("parentDepts")) {
                msgSchma.addField("parentDepts", String.class);
            }
            if (!msgSchma.hasField("aID")) {
                msgSchma.addField("aID", String.class);
            }
            if (!msgSchma.hasField("workadds")) {
                msgSchma.addField("workadds", String.class);
            }
            if (!msgSchma.hasField("wx")) {
                msgSchma.addField("wx", String.class);
            }
            if (!msgSchma.hasField("wb")) {
                msgSchma.addField("wb", String.class);
            }
            if (!msgSchma.hasField("homeadds")) {
                msgSchma.addField("homeadds", String.class);
            }
            if (!msgSchma.hasField("port")) {
                msgSchma.addField("port", String.class);
            }
            if (!msgSchma.hasField("adds")) {
                msgSchma.addField("adds", String.class);
            }
            if (!msgSchma.hasField("depId")) {
                msgSchma.addField("depId", String.class);
            }
            if (!msgSchma.hasField("internal")) {
                msgSchma.addField("internal", String.class);
            }
            if (!msgSchma.hasField("ins")) {
                msgSchma.addField("ins", String.class);
            }

        } else {//首次新建表
            // The fresh table declares 26 string columns, including the thirteen the upgrade
            // branch patches. A new file therefore matches an upgraded one, provided that table
            // already had its other thirteen columns.
            realm.getSchema().create("OffUserRealmObj")
                    .addField("serverID", String.class)
                    .addField("userID", String.class)
                    .addField("id", String.class)
                    .addField("name", String.class)
                    .addField("sortID", String.class)
                    .addField("nameSpell", String.class)
                    .addField("nameFpell", String.class)
                    .addField("nameChartFSpell", String.class)
                    .addField("mobilePhone", String.class)
                    .addField("tel", String.class)
                    .addField("email", String.class)
                    .addField("elevelName", String.class)
                    .addField("postName", String.class)
                    .addField("depName", String.class)
                    .addField("deputyPostNames", String.class)
                    .addField("parentDepts", String.class)
                    .addField("aID", String.class)
                    .addField("workadds", String.class)
                    .addField("wx", String.class)
                    .addField("wb", String.class)
                    .addField("homeadds", String.class)
                    .addField("port", String.class)
                    .addField("adds", String.class)
                    .addField("depId", String.class)
                    .addField("internal", String.class)
                    .addField("ins", String.class)
            ;
        }

        //常用联系人
        if (!realm.getSchema().contains("OffFlowUserRealmObj")) {
            // Same 26 string columns as OffUserRealmObj, and likewise no primary key. There is
            // only a create branch, so an existing OffFlowUserRealmObj table is left exactly as it
            // is.
            realm.getSchema().create("OffFlowUserRealmObj")
                    .addField("serverID", String.class)
                    .addField("userID", String.class)
                    .addField("id", String.class)
                    .addField("name", String.class)
                    .addField("sortID", String.class)
                    .addField("nameSpell", String.class)
                    .addField("nameFpell", String.class)
                    .addField("nameChartFSpell", String.class)
                    .addField("mobilePhone", String.class)
                    .addField("tel", String.class)
                    .addField("email", String.class)
                    .addField("elevelName", String.class)
                    .addField("postName", String.class)
                    .addField("depName", String.class)
                    .addField("deputyPostNames", String.class)
                    .addField("parentDepts", String.class)
                    .addField("aID", String.class)
                    .addField("workadds", String.class)
                    .addField("wx", String.class)
                    .addField("wb", String.class)
                    .addField("homeadds", String.class)
                    .addField("port", String.class)
                    .addField("adds", String.class)
                    .addField("depId", String.class)
                    .addField("internal", String.class)
                    .addField("ins", String.class)
            ;
        }

        if (!realm.getSchema().contains("RongGroupInfoRealm")) {
            // member is a list of RongUserInfoRealm rows; the first block of migrate ensures that
            // table exists before this line asks the schema for it. keyId is the string primary
            // key, and updateTime is a primitive long.
            realm.getSchema().create("RongGroupInfoRealm").addField("keyId", String.class, FieldAttribute.PRIMARY_KEY)
                    .addField("sId", String.class)
                    .addField("gId", String.class)
                    .addField("name", String.class)
                    .addRealmListField("member", realm.getSchema().get("RongUserInfoRealm"))
                    .addField("updateTime", long.class)
                    .addField("extra1", String.class)
                    .addField("extra2", String.class)
                    .addField("extra3", String.class)
                    .addField("extra4", String.class)
                    .addField("extra5", String.class)
                    .addField("extra6", String.class)
                    .addField("extra7", String.class)
            ;
        }
        //手势密码
        if (!realm.getSchema().contains("CMPGestureInfo")) {
            // pKey is the primary key. showGesture is added as a boxed Boolean and then made
            // required, so it stores non-null booleans. timeInterval is a primitive long, so it
            // defaults to 0.
            realm.getSchema().create("CMPGestureInfo")
                    .addField("pKey", String.class, FieldAttribute.PRIMARY_KEY)
                    .addField("serverID", String.class)
                    .addField("userID", String.class)
                    .addField("userName", String.class)
                    .addField("password", String.class)
                    .addField("showGesture", Boolean.class).setNullable("showGesture", false)
                    .addField("timeInterval", long.class)
                    .addField("ext1", String.class)
                    .addField("ext2", String.class)
                    .addField("ext3", String.class)
                    .addField("ext4", String.class)
                    .addField("ext5", String.class)
                    .addField("ext6", String.class)
            ;
        }

        //我的文件 下载信息
        if (!realm.getSchema().contains("CMPFileDownLoadInfo")) {
            // The fresh download table already has ext1 through ext12. That matches what the
            // upgrade branch below produces from a table that had ext1 through ext6. fileSize and
            // progress are primitive longs and connectionCount and status are primitive ints, all
            // non-nullable. itemKey is the primary key.
            realm.getSchema().create("CMPFileDownLoadInfo")
                    .addField("itemKey", String.class, FieldAttribute.PRIMARY_KEY)
                    .addField("userKey", String.class)
                    .addField("url", String.class)
                    .addField("header", String.class)
                    .addField("filePath", String.class)
                    .addField("fileId", String.class)
                    .addField("fileName", String.class)
                    .addField("fileType", String.class)
                    .addField("fileSize", long.class)
                    .addField("extra", String.class)
                    .addField("connectionCount", int.class)
                    .addField("status", int.class)
                    .addField("progress", long.class)
                    .addField("errCode", String.class)
                    .addField("errMsg", String.class)
                    .addField("eTag", String.class)
                    .addField("ext1", String.class)
                    .addField("ext2", String.class)
                    .addField("ext3", String.class)
                    .addField("ext4", String.class)
                    .addField("ext5", String.class)
                    .addField("ext6", String.class)
                    .addField("ext7", String.class)
                    .addField("ext8", String.class)
                    .addField("ext9", String.class)
                    .addField("ext10", String.class)
                    .addField("ext11", String.class)
                    .addField("ext12", String.class)
            ;
        } else {//升级数据库
            // The upgrade adds only ext7 through ext12; the earlier columns, ext1 to ext6 among
            // them, are expected to exist. For example, a table holding ext1 to ext6 gets six new
            // nullable string columns here. A table that already reaches ext12 passes all six
            // checks and is left unchanged.
            RealmObjectSchema msgSchma = realm.getSchema().get("CMPFileDownLoadInfo");
            if (!msgSchma.hasField("ext7")) {
                msgSchma.addField("ext7", String.class);
            }
            if (!msgSchma.hasField("ext8")) {
                msgSchma.addField("ext8", String.class);
            }
            if (!msgSchma.hasField("ext9")) {
                msgSchma.addField("ext9", String.class);
            }
            if (!msgSchma.hasField("ext10")) {
                msgSchma.addField("ext10", String.class);
            }
            if (!msgSchma.hasField("ext11")) {
                msgSchma.addField("ext11", String.class);
            }
            if (!msgSchma.hasField("ext12")) {
                msgSchma.addField("ext12", String.class);
            }
        }
        //扫一扫常用候选人
        if (!realm.getSchema().contains("OffFrequentContactsRealmObj")) {
            // Create-only table keyed by pKey, with 28 further nullable string columns. An
            // existing OffFrequentContactsRealmObj table is not patched, so a new column here
            // would need its own hasField check.
            realm.getSchema().create("OffFrequentContactsRealmObj")
                    .addField("pKey", String.class, FieldAttribute.PRIMARY_KEY)
                    .addField("id", String.class)
                    .addField("name", String.class)
                    .addField("iconUrl", String.class)
                    .addField("code", String.class)
                    .addField("departmentId", String.class)
                    .addField("departmentName", String.class)
                    .addField("accountId", String.class)
                    .addField("accName", String.class)
                    .addField("accShortName", String.class)
                    .addField("accMotto", String.class)
                    .addField("jobNumber", String.class)
                    .addField("levelName", String.class)
                    .addField("postName", String.class)
                    .addField("postId", String.class)
                    .addField("levelId", String.class)
                    .addField("tel", String.class)
                    .addField("email", String.class)
                    .addField("nameSpell", String.class)
                    .addField("officeNumber", String.class)
                    .addField("isVjoin", String.class)
                    .addField("vjoinOrgName", String.class)
                    .addField("vjoinAccName", String.class)
                    .addField("customFields", String.class)
                    .addField("itemJson", String.class)
                    .addField("ext1", String.class)
                    .addField("ext2", String.class)
                    .addField("ext3", String.class)
                    .addField("ext4", String.class)
            ;
        }
        //M3关联帐号
        if (!realm.getSchema().contains("AssociatedAccountRealmObject")) {
            // Create-only table keyed by id. lastGetMessageTime is a primitive long, so it holds 0
            // on a row until it is set.
            realm.getSchema().create("AssociatedAccountRealmObject")
                    .addField("id", String.class, FieldAttribute.PRIMARY_KEY)
                    .addField("groupId", String.class)
                    .addField("userId", String.class)
                    .addField("localServerId", String.class)
                    .addField("lastGetMessageTime", long.class)
                    .addField("desc", String.class)
                    .addField("ext1", String.class)
                    .addField("ext2", String.class)
                    .addField("ext3", String.class)
                    .addField("ext4", String.class)
                    .addField("ext5", String.class)
                    .addField("ext6", String.class)
            ;
        }

        //会话信息
        if (!realm.getSchema().contains("SessionInfoRealmObject")) {
            //会话信息
            realm.getSchema().create("SessionInfoRealmObject")
                    .addField("jsessionId", String.class)
                    .addField("token", String.class)
                    .addField("baseUrl", String.class)
                    .addField("tokenValidTime", long.class)
            ;
        } else {
            // An existing session table gains token and tokenValidTime, the two columns the create
            // branch lists after jsessionId and baseUrl. tokenValidTime is a primitive long, so a
            // session stored earlier reads 0 for it. The table has no primary key in either
            // branch.
            RealmObjectSchema sessionInfoSchema = realm.getSchema().get("SessionInfoRealmObject");
            if (!sessionInfoSchema.hasField("token")) {
                sessionInfoSchema.addField("token", String.class);
            }
            if (!sessionInfoSchema.hasField("tokenValidTime")) {
                sessionInfoSchema.addField("tokenValidTime", long.class);
            }
        }

        //升级数据库
        if (realm.getSchema().contains("SpeechSettingRealmBean")) {
            // Patched only, with no create branch, so a file without SpeechSettingRealmBean still
            // lacks it afterwards. Each switch is a primitive boolean, so settings rows stored
            // before the upgrade read false for every switch added here.
            RealmObjectSchema speechSettingRealmBeanSchma = realm.getSchema().get("SpeechSettingRealmBean");
            if (!speechSettingRealmBeanSchma.hasField("mainSwitch")) {
                speechSettingRealmBeanSchma.addField("mainSwitch", boolean.class);
            }
            if (!speechSettingRealmBeanSchma.hasField("cultureSwitch")) {
                speechSettingRealmBeanSchma.addField("cultureSwitch", boolean.class);
            }
            if (!speechSettingRealmBeanSchma.hasField("statisticsSwitch")) {
                speechSettingRealmBeanSchma.addField("statisticsSwitch", boolean.class);
            }
            if (!speechSettingRealmBeanSchma.hasField("arrangeSwitch")) {
                speechSettingRealmBeanSchma.addField("arrangeSwitch", boolean.class);
            }
            if (!speechSettingRealmBeanSchma.hasField("chartSwitch")) {
                speechSettingRealmBeanSchma.addField("chartSwitch", boolean.class);
            }

        }

        //推送token
        if (realm.getSchema().contains("PushToken")) {
            // Runs for every realm file that has a PushToken table and adds two nullable string
            // columns. The myrealm.realm section below adds two more columns to the same table,
            // but only for that file.
            RealmObjectSchema pushTokenSchema = realm.getSchema().get("PushToken");
            if (!pushTokenSchema.hasField("vivo")) {
                pushTokenSchema.addField("vivo", String.class);
            }
            if (!pushTokenSchema.hasField("oppo")) {
                pushTokenSchema.addField("oppo", String.class);
            }
        }


       /**
         *
         * ↓↓↓↓↓↓↓↓↓↓↓↓↓↓↓↓↓↓↓↓↓↓↓↓↓↓↓↓↓↓↓↓↓↓↓↓↓↓↓↓↓↓↓↓↓↓
         * originRealm
         * 特殊模块自定义升级规则
         */
        if ("myrealm.realm".equals(realm.getConfiguration().getRealmFileName())) {
            //上传文件相关
            if (!realm.getSchema().contains("UpFileRealmObj")) {
                //创建文件相关表
                realm.getSchema().create("UpFileRealmObj")
                        .addField("filePath_id", String.class, FieldAttribute.PRIMARY_KEY)
                        .addField("filePath", String.class)
                        .addField("requestId", String.class)
                        .addField("fileId", String.class)
                        .addField("fileUrl", String.class)
                        .addField("cardbagID", String.class)
                        .addField("servicePath", String.class)
                        .addField("fileName", String.class)
                        .addField("userId", String.class)
                        .addField("serviceId", String.class)
                        .addField("upType", int.class)
                        .addField("fileType", String.class)
                        .addField("createTime", long.class)
                        .addField("updateTime", long.class)
                        .addField("md5", String.class)
                        .addField("exit1", String.class)
                        .addField("exit2", String.class)
                        .addField("exit3", String.class)
                ;
            }

            //敏感词过滤
            if (!realm.getSchema().contains("SensitiveRealmObj")) {
                // Like UpFileRealmObj just above, this is reached only when the configuration's
                // file name equals myrealm.realm. Any other file using this migration skips the
                // whole section, so these tables never appear there. key is the primary key.
                realm.getSchema().create("SensitiveRealmObj")
                        .addField("key", String.class, FieldAttribute.PRIMARY_KEY)
                        .addField("serviceId", String.class)
                        .addField("replaceWord", String.class)
                        .addField("type", String.class)
                        .addField("word", String.class)
                ;
            }

            //vpn帐号信息
            if (realm.getSchema().contains("VPNInfoRealmObject")) {
                // Patched only when VPNInfoRealmObject already exists in that file. spaCode and
                // exit1 arrive as nullable strings, so existing rows read null for them.
                RealmObjectSchema vpnInfoRealmObjectSchema = realm.getSchema().get("VPNInfoRealmObject");
                if (!vpnInfoRealmObjectSchema.hasField("spaCode")) {
                    vpnInfoRealmObjectSchema.addField("spaCode", String.class);
                }
                if (!vpnInfoRealmObjectSchema.hasField("exit1")) {
                    vpnInfoRealmObjectSchema.addField("exit1", String.class);
                }
            }

            //推送token
            if (realm.getSchema().contains("PushToken")) {
                // Second PushToken patch, limited to myrealm.realm. The general PushToken block
                // has already run for this file, so after both blocks the table has all four of
                // these added columns.
                RealmObjectSchema pushTokenSchema = realm.getSchema().get("PushToken");
                if (!pushTokenSchema.hasField("honor")) {
                    pushTokenSchema.addField("honor", String.class);
                }
                if (!pushTokenSchema.hasField("meizu")) {
                    pushTokenSchema.addField("meizu", String.class);
                }
            }

            //我参加的会议相关
            {
                //文件签章映射
                if (!realm.getSchema().contains("ConferenceAttInfo")) {
                    //创建文件相关表
                    realm.getSchema().create("ConferenceAttInfo")
                            .addField("id", String.class, FieldAttribute.PRIMARY_KEY)
                            .addField("attId", String.class)
                            .addField("sign", String.class)
                            .addField("bookMark", String.class)
                            .addField("status", String.class)
                            .addField("meetingId", String.class)
                            .addField("fileName", String.class)
                            .addField("userId", String.class)
                            .addField("url", String.class)
                            .addField("materialId", String.class)

                    ;
                } else {
                    //升级
                    RealmObjectSchema attInfo = realm.getSchema().get("ConferenceAttInfo");
                    // Every column the create branch declares is checked again here. An older
                    // ConferenceAttInfo table gets exactly the columns it lacks, each as a
                    // nullable string, and the ones it already has are left untouched.
                    if (!attInfo.hasField("id")) {
                        attInfo.addField("id", String.class);
                    }
                    if (!attInfo.hasField("attId")) {
                        attInfo.addField("attId", String.class);
                    }
                    if (!attInfo.hasField("sign")) {
                        attInfo.addField("sign", String.class);
                    }
                    if (!attInfo.hasField("bookMark")) {
                        attInfo.addField("bookMark", String.class);
                    }
                    if (!attInfo.hasField("status")) {
                        attInfo.addField("status", String.class);
                    }
                    if (!attInfo.hasField("meetingId")) {
                        attInfo.addField("meetingId", String.class);
                    }
                    if (!attInfo.hasField("fileName")) {
                        attInfo.addField("fileName", String.class);
                    }
                    if (!attInfo.hasField("userId")) {
                        attInfo.addField("userId", String.class);
                    }
                    if (!attInfo.hasField("url")) {
                        attInfo.addField("url", String.class);
                    }
                    if (!attInfo.hasField("materialId")) {
                        attInfo.addField("materialId", String.class);
                    }
                }

                //文件信息映射
                if (!realm.getSchema().contains("ConferenceDataInfo")) {
                    //创建文件相关表
                    realm.getSchema().create("ConferenceDataInfo")
                            .addField("id", String.class, FieldAttribute.PRIMARY_KEY)//id
                            .addField("meetingId", String.class)
                            .addField("meetingTitle", String.class)
                            .addField("meetingState", String.class)
                            .addField("modifyNo", String.class)
                            .addField("downloadUrl", String.class)
                            .addField("meetingMaterials", String.class)
                            .addField("materialIdName", String.class)
                            .addField("annotation", String.class)
                            .addField("agendas", String.class)
                            .addField("bookMarks", String.class)
                            .addField("userId", String.class)
                            .addField("updateDate", Long.class)
                            .addField("materialCount", String.class)
                            .addField("beginDate", Long.class)
                            .addField("createDate", Long.class)
                            .addField("saveBookmark", int.class)
                            .addField("saveAnnotation", int.class)
                            .addField("djAuthCode", String.class)


                    ;
                } else {
                    //升级
                    RealmObjectSchema cInfo = realm.getSchema().get("ConferenceDataInfo");
                    // Same column-by-column check for ConferenceDataInfo. The checks run in a
                    // slightly different order than the create branch declares them, but each one
                    // only looks up its own field by name, so that order does not change the
                    // result.
                    if (!cInfo.hasField("id")) {
                        cInfo.addField("id", String.class);
                    }
                    if (!cInfo.hasField("meetingId")) {
                        cInfo.addField("meetingId", String.class);
                    }
                    if (!cInfo.hasField("meetingTitle")) {
                        cInfo.addField("meetingTitle", String.class);
                    }
                    if (!cInfo.hasField("meetingState")) {
                        cInfo.addField("meetingState", String.class);
                    }
                    if (!cInfo.hasField("modifyNo")) {
                        cInfo.addField("modifyNo", String.class);
                    }
                    if (!cInfo.hasField("downloadUrl")) {
                        cInfo.addField("downloadUrl", String.class);
                    }
                    if (!cInfo.hasField("meetingMaterials")) {
                        cInfo.addField("meetingMaterials", String.class);
                    }
                    if (!cInfo.hasField("materialIdName")) {
                        cInfo.addField("materialIdName", String.class);
                    }
                    if (!cInfo.hasField("annotation")) {
                        cInfo.addField("annotation", String.class);
                    }
                    if (!cInfo.hasField("agendas")) {
                        cInfo.addField("agendas", String.class);
                    }
                    if (!cInfo.hasField("bookMarks")) {
                        cInfo.addField("bookMarks", String.class);
                    }
                    if (!cInfo.hasField("userId")) {
                        cInfo.addField("userId", String.class);
                    }
                    if (!cInfo.hasField("updateDate")) {
                        // updateDate, beginDate and createDate use boxed Long, so they are
                        // nullable and existing meetings read null for them. The int columns below
                        // read 0 instead.
                        cInfo.addField("updateDate", Long.class);
                    }
                    if (!cInfo.hasField("materialCount")) {
                        cInfo.addField("materialCount", String.class);
                    }
                    if (!cInfo.hasField("djAuthCode")) {
                        cInfo.addField("djAuthCode", String.class);
                    }
                    if (!cInfo.hasField("beginDate")) {
                        cInfo.addField("beginDate", Long.class);
                    }
                    if (!cInfo.hasField("createDate")) {
                        cInfo.addField("createDate", Long.class);
                    }
                    // saveBookmark and saveAnnotation are primitive int columns, so meetings
                    // stored before they were added get 0 in both.
                    if (!cInfo.hasField("saveBookmark")) {
                        cInfo.addField("saveBookmark", int.class);
                    }
                    if (!cInfo.hasField("saveAnnotation")) {
                        cInfo.addField("saveAnnotation", int.class);
                    }
                }
            }
        }
    }
}
