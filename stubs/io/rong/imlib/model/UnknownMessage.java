// Stand-in for the IM SDK's placeholder content (io.rong.imlib.model.UnknownMessage): a message
// whose object name has no registered content class keeps its raw bytes.
package io.rong.imlib.model;

public class UnknownMessage extends MessageContent {
    private final byte[] data;

    public UnknownMessage(byte[] data) {
        this.data = data;
    }

    @Override
    public byte[] encode() {
        return data;
    }
}
