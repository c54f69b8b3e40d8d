package channel.other.tool;

import android.app.Activity;
import android.content.Context;
import android.widget.ImageView;

import org.json.JSONObject;

/**
 * The build channel's hooks. This build is the plain channel: it changes nothing, adds no pages
 * and leaves every choice to the code that asks.
 */
public class ChannelUtil {

    private static final BaseInterface BASE_INTERFACE = new BaseInterface();

    public static BaseInterface getBaseInterface() {
        return BASE_INTERFACE;
    }

    public static class BaseInterface {

        /** Sent to the server as the "m3-channel" header when not empty. */
        public String getM3Channel() {
            return "";
        }

        public boolean isScChannel() {
            return false;
        }

        public boolean isScUpgrade() {
            return false;
        }

        public boolean isScNavChanged() {
            return false;
        }

        public boolean isShowNavChangeHint() {
            return true;
        }

        public boolean isPushSetData() {
            return false;
        }

        /** Whether a nav bar entry's own "isShow" flag decides if it is shown. */
        public boolean isThisFilter(JSONObject navBarItem) {
            return true;
        }

        /** Returns true when the channel has shown its own tip instead of the tab's page. */
        public boolean noAuthorityTip(Activity activity, Object tab) {
            return false;
        }

        /** An empty URL keeps the app's own common-apps page. */
        public String getCommonAppUrl() {
            return null;
        }

        /** An empty URL keeps the app's own address for the app. */
        public String getAppUrl(String appId) {
            return null;
        }

        public void customTabSetting(Object tabSetting) {
        }

        public void renameConversation(Context context, Object conversationInfo) {
        }

        public void fixXyOfLoadImage(ImageView imageView) {
        }

        /** Returns true when the channel has opened the OFD file itself. */
        public boolean compatibleOfd(Activity activity, String reader, String path) {
            return false;
        }
    }
}
