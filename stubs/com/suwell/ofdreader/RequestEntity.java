// Stand-in for the OFD reader SDK's request (com.suwell.ofdreader.RequestEntity): the file to open
// in the outside reader app and what the reader may do with it.
package com.suwell.ofdreader;

import android.net.Uri;

public class RequestEntity {
    public Uri fileUri;
    public boolean isModify;
    public boolean isPrint;
    public boolean isSignName;
    public boolean isStamp;
    public boolean isShare;
    public boolean isBackThird;
}
