package com.rentedex.rongyun.message;

/**
 * The "extra" JSON of a group notification: the group's name.
 */
public class GroupNotificationMessageExtra {
    private String groupName;

    public String getGroupName() {
        return groupName;
    }
}
