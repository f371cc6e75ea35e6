/*
 * A mutable bean with an implicit no-arg constructor and a getter and setter per field. Gson fills
 * it when LocalPushScheduler reads a stored task's content map. Any field the stored JSON lacks
 * keeps its Java default: null for strings, 0 for resource ids and false for vibrate.
 */
package com.minovex.push.local.data.db;

/** One content of a local push (a language's texts and images); the push shows one of them. */
public class NotificationContentEntity {
    /**
     * LocalPushScheduler.fire chooses a content by its map key, not by this field.
     */
    private String language;
    private String title;
    private String content;
    /**
     * Night variants of the title and content are stored beside the day pair.
     */
    private String titleNight;
    private String contentNight;
    /**
     * Resource ids are plain ints, and 0 marks one that was never set.
     */
    private int largeIconResId;
    private int largeIconNightResId;
    private int contentImageResId;
    /**
     * The sound and the three colour and button fields are stored as strings as given and are not
     * parsed here.
     */
    private String sound;
    private String bgColor;
    private String btnBgColor;
    private String btnContent;
    private int bgImageResId;
    /**
     * The default is false, so a content without the key does not vibrate.
     */
    private boolean vibrate;

    public String getLanguage() {
        return language;
    }

    public void setLanguage(String language) {
        this.language = language;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public String getTitleNight() {
        return titleNight;
    }

    public void setTitleNight(String titleNight) {
        this.titleNight = titleNight;
    }

    public String getContentNight() {
        return contentNight;
    }

    public void setContentNight(String contentNight) {
        this.contentNight = contentNight;
    }

    public int getLargeIconResId() {
        return largeIconResId;
    }

    public void setLargeIconResId(int largeIconResId) {
        this.largeIconResId = largeIconResId;
    }

    public int getLargeIconNightResId() {
        return largeIconNightResId;
    }

    public void setLargeIconNightResId(int largeIconNightResId) {
        this.largeIconNightResId = largeIconNightResId;
    }

    public int getContentImageResId() {
        return contentImageResId;
    }

    public void setContentImageResId(int contentImageResId) {
        this.contentImageResId = contentImageResId;
    }

    public String getSound() {
        return sound;
    }

    public void setSound(String sound) {
        this.sound = sound;
    }

    public String getBgColor() {
        return bgColor;
    }

    public void setBgColor(String bgColor) {
        this.bgColor = bgColor;
    }

    public String getBtnBgColor() {
        return btnBgColor;
    }

    public void setBtnBgColor(String btnBgColor) {
        this.btnBgColor = btnBgColor;
    }

    public String getBtnContent() {
        return btnContent;
    }

    public void setBtnContent(String btnContent) {
        this.btnContent = btnContent;
    }

    public int getBgImageResId() {
        return bgImageResId;
    }

    public void setBgImageResId(int bgImageResId) {
        this.bgImageResId = bgImageResId;
    }

    public boolean isVibrate() {
        return vibrate;
    }

    public void setVibrate(boolean vibrate) {
        this.vibrate = vibrate;
    }
}
