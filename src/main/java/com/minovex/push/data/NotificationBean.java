/*
 * Carries an online push from the push service to the notification and back through its tap.
 * fillTapIntent puts the bean itself into the tap intent as a Parcelable, and CREATOR rebuilds it
 * from the parcel. getReportData exposes only the two ids for stats.
 */
package com.minovex.push.data;

import android.content.Intent;
import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;

import com.minovex.push.notification.PushData;

/** A push from the push service: its ids, texts and the game's extension JSON. */
public class NotificationBean implements PushData, Parcelable {
    private final String contentId;
    private final String pushId;
    private final String title;
    private final String content;
    private final String extension;

    public NotificationBean(String contentId, String pushId, String title, String content, String extension) {
        this.contentId = contentId;
        this.pushId = pushId;
        this.title = title;
        this.content = content;
        this.extension = extension;
    }

    public String getContentId() {
        return contentId;
    }

    public String getPushId() {
        return pushId;
    }

    public String getExtension() {
        return extension;
    }

    @Override
    public String getTitle() {
        return title;
    }

    @Override
    public String getContent() {
        return content;
    }

    @Override
    public int getLargeIconResId() {
        // A value of 0 means no large icon, so NotificationDisplay skips setLargeIcon.
        return 0;
    }

    @Override
    public boolean isSilent() {
        // An online push is never quiet, so NotificationDisplay always posts it on the default
        // channel.
        return false;
    }

    @Override
    public void fillTapIntent(Intent intent) {
        // NotificationDisplay tags the show as "online" by this class's type, and the tap intent
        // is marked the same way here.
        intent.putExtra("hms_type", "online").putExtra("minovex_push_data_msg", this);
    }

    @Override
    public Bundle getReportData() {
        Bundle bundle = new Bundle();
        bundle.putString("content_id", contentId);
        bundle.putString("push_id", pushId);
        return bundle;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The write order must match the read order in createFromParcel: contentId, pushId, title,
        // content, extension.
        dest.writeString(contentId);
        dest.writeString(pushId);
        dest.writeString(title);
        dest.writeString(content);
        dest.writeString(extension);
    }

    public static final Creator<NotificationBean> CREATOR = new Creator<NotificationBean>() {
        @Override
        public NotificationBean createFromParcel(Parcel in) {
            // Java evaluates arguments left to right, so the five reads fill the constructor in
            // the order they were written.
            return new NotificationBean(in.readString(), in.readString(), in.readString(), in.readString(), in.readString());
        }

        @Override
        public NotificationBean[] newArray(int size) {
            return new NotificationBean[size];
        }
    };
}
