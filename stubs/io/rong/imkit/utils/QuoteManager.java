// Stand-in for the maker's quote holder of the IM UI kit (io.rong.imkit.utils.QuoteManager): the
// message chosen to be quoted ({"messageUId", "messageType", "messageId", "content", "name",
// "mentionedInfo"}) until the reply is sent.
package io.rong.imkit.utils;

public class QuoteManager {
    private static final QuoteManager instance = new QuoteManager();
    private String mExtra;

    public static QuoteManager getInstance() {
        return instance;
    }

    public String getmExtra() {
        return mExtra;
    }

    public void setmExtra(String extra) {
        mExtra = extra;
    }
}
