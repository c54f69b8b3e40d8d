// Stand-in for the OFD reader SDK's save callback (com.suwell.ofdreader.callback.OnSaveFinishedListener):
// told the path of the file the reader app saved and whether it was changed.
package com.suwell.ofdreader.callback;

public interface OnSaveFinishedListener {
    void onSaveFinished(String path, boolean modified);
}
