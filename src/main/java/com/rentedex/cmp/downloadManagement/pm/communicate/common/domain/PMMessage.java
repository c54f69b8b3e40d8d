package com.rentedex.cmp.downloadManagement.pm.communicate.common.domain;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * A message of the meeting server. msgType 3 passes data on from a member or the server (a JSON
 * text with channel, time and data), msgType 4 tells a member's state ({"event":"online"}).
 * receiver is the terminal code it goes to (empty: the whole meeting), sender the one it came
 * from.
 */
public class PMMessage implements Parcelable {
    public static final int TYPE_MESSAGE = 3;
    public static final int TYPE_USER_STATE = 4;

    private String receiver;
    private String data;
    private String extAttr;
    private int msgType = TYPE_MESSAGE;
    private String sender;

    public PMMessage() {
    }

    public String getReceiver() {
        return receiver;
    }

    public void setReceiver(String receiver) {
        this.receiver = receiver;
    }

    public String getData() {
        return data;
    }

    public void setData(String data) {
        this.data = data;
    }

    public String getExtAttr() {
        return extAttr;
    }

    public void setExtAttr(String extAttr) {
        this.extAttr = extAttr;
    }

    public int getMsgType() {
        return msgType;
    }

    public void setMsgType(int msgType) {
        this.msgType = msgType;
    }

    public String getSender() {
        return sender;
    }

    public void setSender(String sender) {
        this.sender = sender;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(receiver);
        dest.writeString(data);
        dest.writeString(extAttr);
        dest.writeInt(msgType);
        dest.writeString(sender);
    }

    protected PMMessage(Parcel in) {
        receiver = in.readString();
        data = in.readString();
        extAttr = in.readString();
        msgType = in.readInt();
        sender = in.readString();
    }

    public static final Creator<PMMessage> CREATOR = new Creator<PMMessage>() {
        @Override
        public PMMessage createFromParcel(Parcel in) {
            return new PMMessage(in);
        }

        @Override
        public PMMessage[] newArray(int size) {
            return new PMMessage[size];
        }
    };
}
