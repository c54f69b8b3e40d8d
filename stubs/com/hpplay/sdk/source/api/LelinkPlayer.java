// Stand-in for the screen-casting SDK's player (com.hpplay.sdk.source.api.LelinkPlayer): plays on a
// receiver device; with no receivers here it never plays, and stopping ends nothing.
package com.hpplay.sdk.source.api;

public class LelinkPlayer {

    public void stop() {
    }
}
