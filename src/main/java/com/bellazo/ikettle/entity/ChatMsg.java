/*
 * Chat message that Jackson fills from server JSON (sender id, post time, nickname, text) or that
 * the app builds for the current user. It counts as incoming when its sender id differs from the
 * AuthManager user, and that test also picks the avatar, cached after the first load.
 */
package com.bellazo.ikettle.entity;

import android.graphics.Bitmap;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.bellazo.common.auth.AuthManager;
import com.bellazo.common.auth.entity.User;
import com.bellazo.common.utils.GraphicUtils;
import com.bellazo.ikettle.AppConst;
import com.bellazo.ikettle.R;

import java.util.Calendar;
import java.util.Date;

@JsonIgnoreProperties(ignoreUnknown = true)
public class ChatMsg {
    private User user;
    /**
     * Avatar cache; null until getUserFace first runs.
     */
    private Bitmap bmpFace;

    @JsonProperty("fromUserId")
    private long userId;

    @JsonProperty("postTime")
    private long postTime;

    @JsonProperty("nickname")
    private String nickname;

    @JsonProperty("message")
    private String content;

    public ChatMsg() {

    }

    /**
     * Builds an outgoing message stamped with the current epoch milliseconds; needs a logged-in
     * user, since getCurrentUser's result is dereferenced at once, and leaves nickname null.
     */
    public ChatMsg(String msg) {
        this();
        user = AuthManager.getInstance().getCurrentUser();
        userId = user.getUserId();
        postTime = Calendar.getInstance().getTimeInMillis();
        content = msg;
    }

    public long getUserId() {
        return userId;
    }

    public long getPostTime() {
        return postTime;
    }

    public Date getDate() {
        Calendar c = Calendar.getInstance();
        c.setTimeInMillis(postTime);
        return c.getTime();
    }

    public String getNickname() {
        return nickname;
    }

    public String getContent() {
        return content;
    }

    public boolean isIncoming() {
        long curUserId = AuthManager.getInstance().getCurrentUser()
                .getUserId();
        return userId != curUserId;
    }

    /**
     * Incoming messages get the launcher icon; own messages use the user's local face, looking up
     * the current user when the message came from JSON and user is still null.
     */
    public Bitmap getUserFace() {
        if (bmpFace != null) {
            return bmpFace;
        }
        if (isIncoming()) {
            bmpFace = GraphicUtils.getBitmap(AppConst.AppContext,
                    R.drawable.ic_launcher);
        } else {
            if (user == null) {
                user = AuthManager.getInstance().getCurrentUser();
            }
            bmpFace = user.getFaceFromLocal();
        }
        return bmpFace;
    }

    @Override
    public String toString() {
        String res = String.format("time:%s name:%s msg:%s", //
                getDate().toLocaleString(), //
                nickname, //
                content);
        return res;
    }
}
