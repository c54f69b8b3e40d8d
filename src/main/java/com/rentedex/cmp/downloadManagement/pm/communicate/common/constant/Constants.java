package com.rentedex.cmp.downloadManagement.pm.communicate.common.constant;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class Constants {
    /**
     * Worker threads for the meeting's background work (logs, fonts, reconnects, file clean-up).
     */
    public static final ExecutorService CACHED_THREAD_POOL = Executors.newCachedThreadPool();
}
