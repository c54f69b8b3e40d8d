// Stand-in for OnekeyShare's custom share-panel item (cn.sharesdk.onekeyshare.CustomerLogo).
package cn.sharesdk.onekeyshare;

public class CustomerLogo {
    public String id;
    public String label;
    /** What choosing the item in the share panel does. */
    public Runnable listener;

    public CustomerLogo(String id, String label) {
        this.id = id;
        this.label = label;
    }
}
