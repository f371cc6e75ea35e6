/*
 * A data holder for how one language version of a local notification looks. Gson fills it from the
 * JSON passed to LocalPushHelper, and schedulePush copies it field by field into a
 * NotificationContentEntity. The night fields are alternate values for the title, content and
 * large icon. Colours, button text and sound pass through as strings.
 */
package com.drarania.unity.unikit.push.localpush;

public class LocalContentModel {

    private String title;
    private String titleNight;
    private String content;
    private String contentNight;
    private String bgColor;
    /**
     * Holds a drawable resource name, which schedulePush resolves to a resource id; a name that
     * matches no drawable is dropped.
     */
    private String bgImage;
    /**
     * Also a drawable name; it is resolved in the same way as bgImage, contentImage and
     * largeIconNight.
     */
    private String largeIcon;
    private String largeIconNight;
    private String contentImage;
    private String btnContent;
    private String btnBgColor;
    private String sound;
    /**
     * Stays false when the JSON leaves it out, because the primitive keeps its default value.
     */
    private boolean vibrate;


    public String getTitle() {
        return title;
    }

    public void setTitle(final String title) {
        this.title = title;
    }

    public String getTitleNight() {
        return titleNight;
    }

    public void setTitleNight(final String titleNight) {
        this.titleNight = titleNight;
    }

    public String getContent() {
        return content;
    }

    public void setContent(final String content) {
        this.content = content;
    }

    public String getContentNight() {
        return contentNight;
    }

    public void setContentNight(final String contentNight) {
        this.contentNight = contentNight;
    }

    public String getBgColor() {
        return bgColor;
    }

    public void setBgColor(final String bgColor) {
        this.bgColor = bgColor;
    }

    public String getBgImage() {
        return bgImage;
    }

    public void setBgImage(final String bgImage) {
        this.bgImage = bgImage;
    }

    public String getLargeIcon() {
        return largeIcon;
    }

    public void setLargeIcon(final String largeIcon) {
        this.largeIcon = largeIcon;
    }

    public String getLargeIconNight() {
        return largeIconNight;
    }

    public void setLargeIconNight(final String largeIconNight) {
        this.largeIconNight = largeIconNight;
    }

    public String getContentImage() {
        return contentImage;
    }

    public void setContentImage(final String contentImage) {
        this.contentImage = contentImage;
    }

    public String getBtnContent() {
        return btnContent;
    }

    public void setBtnContent(final String btnContent) {
        this.btnContent = btnContent;
    }

    public String getBtnBgColor() {
        return btnBgColor;
    }

    public void setBtnBgColor(final String btnBgColor) {
        this.btnBgColor = btnBgColor;
    }

    public String getSound() {
        return sound;
    }

    public void setSound(final String sound) {
        this.sound = sound;
    }

    public boolean isVibrate() {
        return vibrate;
    }

    public void setVibrate(final boolean vibrate) {
        this.vibrate = vibrate;
    }
}
