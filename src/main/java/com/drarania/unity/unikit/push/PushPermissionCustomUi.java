/*
 * Supplies the permission dialog's four texts, in setData's argument order, from one static array
 * that every instance shares.
 */
package com.drarania.unity.unikit.push;

import pushpermission.PermissionDialogConfig;

/** The permission guide with the texts Unity gives last. */
public class PushPermissionCustomUi extends PermissionDialogConfig {
    private static String[] texts = new String[4];

    public static void setData(String confirmTitle, String confirmContent, String confirmTip, String cancelTip) {
        texts = new String[] {confirmTitle, confirmContent, confirmTip, cancelTip};
    }

    @Override
    protected String[] getTexts() {
        // A copy is returned, so the dialog cannot change the stored texts; before setData, all
        // four are null.
        return texts.clone();
    }
}
