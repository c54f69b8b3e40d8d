/*
 * Carries one sync message between devices: a command string plus a stamp's page, size,
 * coordinates, zoom factor, signature data, source document code, screen orientation and extra
 * text. PMCommunicateUtils.parseData fills every field except the zoom factor from the inner JSON
 * of a received payload, and the sending methods there write the CMD_ constants into outgoing
 * JSON. As a Parcelable, an instance can travel inside an Intent or Bundle. writeToParcel,
 * readFromParcel and the Parcel constructor must keep one field order, because a Parcel is read
 * back strictly in the order it was written.
 */
package com.rentedex.cmp.downloadManagement.pm.model;

import android.os.Parcel;
import android.os.Parcelable;

public class PMCommunicateData implements Parcelable {
    // 邀请同步
    public static final String CMD_INVITE_SYNC = "invite_sync";
    // 请求加入同步
    public static final String CMD_REQUEST_JOIN_SYNC = "req_join_sync";

    // 允许同步
    public static final String CMD_ACCEPT_SYNC = "accept_sync";

    // 停止同步
    public static final String CMD_STOP_SYNC = "stop_sync";

    // 修改电居同步页面位置
    public static final String CMD_CHANGE_POSITION = "change_position";

    // 修改电子签署
    public static final String CMD_CHANGE_SIGNED = "change_signed";

    // 会议开始
    public static final String CMD_MEETING_STARTED = "pm_meeting_open";

    // 投票开始
    public static final String CMD_VOTE_STARTED = "pm_vote_start";

    // 投票重置
    public static final String CMD_VOTE_RESET = "pm_vote_reset";

    // 会签记录申请发表评论
    public static final String CMD_SYNC_APPLY_SENT = "apply_sent";

    // 会签记录收到申请发表评论
    public static final String CMD_SYNC_APPLY_RECV = "apply_recv";

    // 同意申请发表评论
    public static final String CMD_SYNC_APPLY_PASSED = "apply_approved";

    // 会签记录重置
    public static final String CMD_SYNC_APPLY_RESET = "apply_reset";

    /**
     * Android finds this field by name when rebuilding instances from a Parcel, so it must stay
     * public, static, final and named CREATOR.
     */
    public static final Parcelable.Creator<PMCommunicateData> CREATOR
            = new Parcelable.Creator<PMCommunicateData>() {
        @Override
        public PMCommunicateData createFromParcel(Parcel source) {
            // Hands the Parcel to the protected constructor, which reads the fields in
            // writeToParcel's order.
            return new PMCommunicateData(source);
        }

        @Override
        public PMCommunicateData[] newArray(int size) {
            // The returned array holds only nulls; the framework fills it.
            return new PMCommunicateData[size];
        }
    };

    /**
     * 命令
     */
    private String cmd;

    /**
     * 签署人
     */
    private String user;

    /**
     * 电子证章来自于哪个服务器的公文
     */
    private String ofp;

    /**
     * 电居印的终端code
     */
    private String djUser;

    /**
     * 电居印所在位置的页数
     */
    private int p;

    /**
     * 电居印的宽度
     */
    private int w;

    /**
     * 电居印的高度
     */
    private int h;

    /**
     * 电居印的x轴坐标
     */
    private int x;

    /**
     * 电居印的y坐标
     */
    private int y;

    /**
     * 电居印的签名数据
     */
    private String sd;

    /**
     * 缩放系数
     */
    private float zm;

    /**
     * 电居印的横竖屏状态
     * 1：竖屏
     * 2：横屏
     */
    private int orien;

    /**
     * 附带信息
     */
    private String ext;

    public String getCmd() {
        return cmd;
    }

    public void setCmd(String cmd) {
        this.cmd = cmd;
    }

    public String getUser() {
        return user;
    }

    public void setUser(String user) {
        this.user = user;
    }

    public String getDjUser() {
        return djUser;
    }

    public void setDjUser(String djUser) {
        this.djUser = djUser;
    }

    public int getP() {
        return p;
    }

    public void setP(int p) {
        this.p = p;
    }

    public int getW() {
        return w;
    }

    public void setW(int w) {
        this.w = w;
    }

    public int getH() {
        return h;
    }

    public void setH(int h) {
        this.h = h;
    }

    public int getX() {
        return x;
    }

    public void setX(int x) {
        this.x = x;
    }

    public int getY() {
        return y;
    }

    public void setY(int y) {
        this.y = y;
    }

    public float getZm() {
        return zm;
    }

    public void setZm(float zm) {
        this.zm = zm;
    }

    public String getSd() {
        return sd;
    }

    public void setSd(String sd) {
        this.sd = sd;
    }

    public String getOfp() {
        return ofp;
    }

    public void setOfp(String ofp) {
        this.ofp = ofp;
    }

    public int getOrien() {
        return orien;
    }

    public void setOrien(int orien) {
        this.orien = orien;
    }

    public String getExt() {
        return ext;
    }

    public void setExt(String ext) {
        this.ext = ext;
    }

    @Override
    public int describeContents() {
        // Returns 0 because only strings and numbers are written, with no file descriptors.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The write order is cmd, user, djUser, p, w, h, x, y, zm, sd, ofp, orien, ext, so ofp
        // comes after sd even though it is declared earlier. A new field must be added at the same
        // position here, in readFromParcel and in the Parcel constructor.
        dest.writeString(this.cmd);
        dest.writeString(this.user);
        dest.writeString(this.djUser);
        dest.writeInt(this.p);
        dest.writeInt(this.w);
        dest.writeInt(this.h);
        dest.writeInt(this.x);
        dest.writeInt(this.y);
        // zm is a float and must be read back with readFloat; reading it as an int would shift
        // every later field.
        dest.writeFloat(this.zm);
        dest.writeString(this.sd);
        dest.writeString(this.ofp);
        dest.writeInt(this.orien);
        dest.writeString(this.ext);
    }

    /**
     * Refills an existing instance instead of creating one, reading in the same order as the
     * Parcel constructor.
     */
    public void readFromParcel(Parcel source) {
        this.cmd = source.readString();
        this.user = source.readString();
        this.djUser = source.readString();
        this.p = source.readInt();
        this.w = source.readInt();
        this.h = source.readInt();
        this.x = source.readInt();
        this.y = source.readInt();
        this.zm = source.readFloat();
        this.sd = source.readString();
        this.ofp = source.readString();
        this.orien = source.readInt();
        this.ext = source.readString();
    }

    /**
     * Used by parseData; until the setters run, the int and float fields are 0 and the strings are
     * null.
     */
    public PMCommunicateData() {
    }

    /**
     * Reads the fields in the order writeToParcel wrote them; any mismatch puts values into the
     * wrong fields.
     */
    protected PMCommunicateData(Parcel in) {
        this.cmd = in.readString();
        this.user = in.readString();
        this.djUser = in.readString();
        this.p = in.readInt();
        this.w = in.readInt();
        this.h = in.readInt();
        this.x = in.readInt();
        this.y = in.readInt();
        this.zm = in.readFloat();
        this.sd = in.readString();
        this.ofp = in.readString();
        this.orien = in.readInt();
        this.ext = in.readString();
    }

}
