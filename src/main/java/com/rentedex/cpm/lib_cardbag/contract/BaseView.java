package com.rentedex.cpm.lib_cardbag.contract;

/**
 * What every card bag screen does for its presenter: show a failure.
 */
public interface BaseView {
    void showError(String msg);
}
