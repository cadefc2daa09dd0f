package com.mivanor.css.easeui.bean;

/**
 * One row of the invite table: a friend request (or group invitation when groupName is set) and
 * its state. toUserName is only for display and is not stored.
 */
public class InviteMessage {
    private int id;
    private String from;
    private String reason;
    private long time;
    private String groupName;
    private String toUserName;
    private InviteMesageStatus status;

    /**
     * Stored as ordinal(): append new values only.
     */
    public enum InviteMesageStatus {
        //收到好友申请
        BEINVITEED,
        //申请被拒绝
        BEREFUSED,
        //申请被同意
        BEAGREED,
        //收到入群申请
        BEAPPLYED,
        //我已同意
        AGREED,
        //我已拒绝
        REFUSED
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getFrom() {
        return from;
    }

    public void setFrom(String from) {
        this.from = from;
    }

    public String getReason() {
        return reason;
    }

    public void setReason(String reason) {
        this.reason = reason;
    }

    public long getTime() {
        return time;
    }

    public void setTime(long time) {
        this.time = time;
    }

    public String getGroupName() {
        return groupName;
    }

    public void setGroupName(String groupName) {
        this.groupName = groupName;
    }

    public String getToUserName() {
        return toUserName;
    }

    public void setToUserName(String toUserName) {
        this.toUserName = toUserName;
    }

    public InviteMesageStatus getStatus() {
        return status;
    }

    public void setStatus(InviteMesageStatus status) {
        this.status = status;
    }
}
