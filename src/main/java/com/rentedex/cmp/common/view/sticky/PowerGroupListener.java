package com.rentedex.cmp.common.view.sticky;

import android.view.View;

/**
 * Tells a sticky decoration the group of a row (rows of one name form a group) and the view drawn
 * as the group's header.
 */
public interface PowerGroupListener {
    String getGroupName(int position);

    View getGroupView(int position);
}
