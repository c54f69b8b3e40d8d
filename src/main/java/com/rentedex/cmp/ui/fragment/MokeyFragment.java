package com.rentedex.cmp.ui.fragment;

/**
 * The hardware-key tab of the older sign-in layout, which this build shows as the new one.
 */
public class MokeyFragment extends MokeyFragmentNew {
}
