// Stand-in for the IM SDK's shared constants (io.rong.imlib.RongCommonDefine).
package io.rong.imlib;

public class RongCommonDefine {
    /** Which side of a reference message a history query reads: FRONT = older, BEHIND = newer. */
    public enum GetMessageDirection {
        FRONT, BEHIND
    }
}
