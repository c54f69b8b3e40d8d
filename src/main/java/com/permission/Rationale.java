package com.permission;

/**
 * Lets the app go on with a request after explaining it, or drop it.
 */
public interface Rationale {
    void resume();

    void cancel();
}
