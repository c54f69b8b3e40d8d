package com.rentedex.rongyun.entity;

/**
 * A chat group as the office server describes it: its id, name and kind (a department group or
 * an ordinary one).
 */
public class GroupInfo {
    public enum GroupType {
        NORMAL, DEPARTMENT
    }

    private final String id;
    private final String name;
    private final GroupType type;

    public GroupInfo(String id, String name, GroupType type) {
        this.id = id;
        this.name = name;
        this.type = type;
    }

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public GroupType getType() {
        return type;
    }
}
