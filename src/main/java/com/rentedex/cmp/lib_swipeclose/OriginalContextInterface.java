package com.rentedex.cmp.lib_swipeclose;

import android.content.Context;

/** A screen that can hand out its own context (e.g. for the print service, which needs an activity). */
public interface OriginalContextInterface {
    Context getOriginalContext();
}
