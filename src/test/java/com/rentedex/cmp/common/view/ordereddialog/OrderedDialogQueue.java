package com.rentedex.cmp.common.view.ordereddialog;

import org.robolectric.util.ReflectionHelpers;

import java.util.List;

/** Empties the ordered-dialog queue, which earlier tests' screens may have left showing. */
public final class OrderedDialogQueue {
    public static void reset() {
        ReflectionHelpers.setField(OrderedDialogShowUtil.INSTANCE, "current", null);
        ((List<?>) ReflectionHelpers.getField(OrderedDialogShowUtil.INSTANCE, "waiting")).clear();
    }
}
