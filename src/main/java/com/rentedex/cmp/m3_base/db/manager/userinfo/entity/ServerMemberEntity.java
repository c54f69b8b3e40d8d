/*
 * Read-only holder for the signed-in member's IDs, name and short account name. There are no
 * setters, so the fields can only be filled from outside the class, such as by deserializing the
 * answer, and each getter returns null for a key the answer lacked.
 */
package com.rentedex.cmp.m3_base.db.manager.userinfo.entity;

/** "currentMember" of the sign-in answer. */
public class ServerMemberEntity {
    private String id;
    private String name;
    private String accountId;
    private String departmentId;
    private String levelId;
    private String postId;
    private String accShortName;

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getAccountId() {
        return accountId;
    }

    public String getDepartmentId() {
        return departmentId;
    }

    public String getLevelId() {
        return levelId;
    }

    public String getPostId() {
        return postId;
    }

    public String getAccShortName() {
        return accShortName;
    }
}
