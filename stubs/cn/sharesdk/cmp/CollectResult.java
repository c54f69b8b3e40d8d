// Stand-in for the share module's collect callback (cn.sharesdk.cmp.CollectResult).
package cn.sharesdk.cmp;

public interface CollectResult {
    void onSuccess(String message);

    void onError(String message);
}
