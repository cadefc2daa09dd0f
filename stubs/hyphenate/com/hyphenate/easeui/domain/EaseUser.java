// Stand-in for EaseUI's EaseUser (the Hyphenate chat UI kit), which can't be had here.
package com.hyphenate.easeui.domain;

/**
 * A chat user: id, display name and avatar url. Nick and nickname are one property.
 */
public class EaseUser {
    private String username;
    private String nick;
    private String avatar;

    public EaseUser(String username) {
        this.username = username;
    }

    public String getUsername() {
        return username;
    }

    public void setUsername(String username) {
        this.username = username;
    }

    public String getNick() {
        return nick;
    }

    public void setNick(String nick) {
        this.nick = nick;
    }

    /** The nick, or the username when there is none. */
    public String getNickname() {
        return nick != null ? nick : username;
    }

    public void setNickname(String nickname) {
        nick = nickname;
    }

    public String getAvatar() {
        return avatar;
    }

    public void setAvatar(String avatar) {
        this.avatar = avatar;
    }
}
