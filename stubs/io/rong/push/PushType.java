// Stand-in for RongCloud push's channel types (io.rong.push.PushType): the push channel of each
// phone maker, named as the app names its platforms.
package io.rong.push;

public enum PushType {
    RONG("rong"),
    XIAOMI("xiaomi"),
    HUAWEI("huawei"),
    OPPO("oppo"),
    VIVO("vivo"),
    MEIZU("meizu"),
    HONOR("honor");

    private final String name;

    PushType(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }
}
