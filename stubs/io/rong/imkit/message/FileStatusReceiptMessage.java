// Stand-in for the maker's file-status receipt of the IM UI kit
// (io.rong.imkit.message.FileStatusReceiptMessage): a status message, handed over but not stored;
// CMP:FileStatusReceipt keeps its JSON as it came.
package io.rong.imkit.message;

import io.rong.imlib.MessageTag;
import io.rong.imlib.model.MessageContent;

import org.json.JSONObject;

@MessageTag(value = "CMP:FileStatusReceipt", flag = MessageTag.STATUS)
public class FileStatusReceiptMessage extends MessageContent {
    private final JSONObject json;

    public FileStatusReceiptMessage(byte[] data) {
        json = parseJson(data);
    }

    @Override
    public byte[] encode() {
        return toBytes(json);
    }
}
