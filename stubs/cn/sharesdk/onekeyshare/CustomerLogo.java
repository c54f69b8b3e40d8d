// Stand-in for OnekeyShare's custom share-panel item (cn.sharesdk.onekeyshare.CustomerLogo).
package cn.sharesdk.onekeyshare;

public class CustomerLogo {
    public String id;
    public String label;

    public CustomerLogo(String id, String label) {
        this.id = id;
        this.label = label;
    }
}
