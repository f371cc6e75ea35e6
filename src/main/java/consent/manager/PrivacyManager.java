/*
 * Keeps the user's privacy-policy agreement in a local key-value file and decides whether a
 * privacy prompt must be shown. mergePrivacyResult seeds the flags once per install: it returns
 * early as soon as the old-user key exists. It bases the flags on the first-session check, the
 * install channel, the country code and the caller's earlier result. recordPrivacyAgreed later
 * sets both flags and saves an AgreementRecord. checkPrivacyUiRequired and isPrivacyAgreed read
 * only the main flag.
 */
package consent.manager;

import analytics.EventTracker;

import android.content.Context;
import android.text.TextUtils;

import androidx.annotation.NonNull;

import com.drarania.abcenter.util.AbCenterUtil;

import storage.LocalStore;
import device.DeviceUtils;
import prefs.PrefUtils;
import util.AppUtils;
import util.StringUtils;
import logging.Logger;

import java.util.Arrays;
import java.util.List;

public class PrivacyManager {
    /**
     * Stays null until the first isFirstSession call, then stays fixed for the rest of the
     * process, even if the stored id is written later.
     */
    private static volatile Boolean cachedFirstSession = null;

    public static void recordPrivacyAgreed(@NonNull Context context) {
        new EventTracker.Builder("btn_click_LAW").build().report();
        LocalStore.Store storage = getPrefs(context);
        storage.putBoolean("sp_key_privacy_agree_result", true);
        // Writing this key also makes every later mergePrivacyResult call return at its first
        // check.
        storage.putBoolean("sp_key_old_user_privacy_agree_result", true);
        storage.putString("sp_key_privacy_agree_data", new AgreementRecord(context).toJson3());
        Logger.debug("agreePrivacyPolicy privacyAgreeData: " + AbCenterUtil.toJsonString(getPrivacyAgreeData(context)));
    }

    public static boolean checkPrivacyUiRequired(@NonNull Context context) {
        boolean isPrivacyAgreed = PrivacyManager.isPrivacyAgreed(context);
        boolean isPrivacyUiRequired = !isPrivacyAgreed;
        Logger.log("PrivacyManager", "checkPrivacyUiRequired: " + isPrivacyUiRequired);
        // The dialog-show event is reported on every call that finds no agreement, not once per
        // session.
        if (!isPrivacyAgreed) {
            new EventTracker.Builder("dlg_show_LAW").build().report();
        }
        return isPrivacyUiRequired;
    }

    public static AgreementRecord getPrivacyAgreeData(@NonNull Context context) {
        LocalStore.Store storage = getPrefs(context);
        // The empty default makes fromJson3 return null when no record has been saved.
        String user_data = storage.getString("sp_key_privacy_agree_data", "");
        return AgreementRecord.fromJson3(user_data);
    }

    private static LocalStore.Store getPrefs(@NonNull Context context) {
        return LocalStore.getInstance().open(context, "learnings_unikit_sp_file");
    }

    public static SessionInfo getUserData(@NonNull Context context) {
        LocalStore.Store storage = getPrefs(context);
        String user_data = storage.getString("sp_key_user_data", "");
        return SessionInfo.fromJson2(user_data);
    }

    /**
     * True only when the channel is non-empty, is not found in the listed channel ids, and the
     * country code is not in isInEuRegion's list. For example, a channel from the list gives
     * false. An unlisted channel with country "DE" also gives false, while the same channel with
     * "JP" gives true.
     */
    private static boolean isAllowedStore(@NonNull Context context) {
        String storId = DeviceUtils.getChannel(context);
        List<String> storList = Arrays.asList(
                "googleplay",
                "xiaomi_store",
                "oppo_store",
                "xiaomi_factory",
                "oppo_factory",
                "vivo_factory",
                "shalltry_factory",
                "zte_factory",
                "redmagic_factory");
        return !TextUtils.isEmpty(storId) && !StringUtils.contains(storList, storId) && !isInEuRegion(context);
    }

    public static boolean isFirstSession(@NonNull Context context) {
        if (cachedFirstSession != null) {
            Logger.log("PrivacyManager", "isFirstSession: " + cachedFirstSession);
            return cachedFirstSession;
        }

        // "unset" is the default returned when no id is stored, so a first session means the id
        // key is still absent.
        cachedFirstSession = TextUtils.equals("unset", PrefUtils.getString(context, "key_learningsId", "unset"));
        Logger.log("PrivacyManager", "isFirstSession: " + cachedFirstSession);
        return cachedFirstSession;
    }

    private static boolean isInEuRegion(@NonNull Context context) {
        String countryCode = AppUtils.getCountryCode(context);
        // A fixed list of two-letter country codes checked with StringUtils.contains; it also
        // holds codes outside Europe, so the method name does not bound its contents.
        List<String> countries = Arrays.asList(
                "AT",
                "BE",
                "BG",
                "HR",
                "CY",
                "CZ",
                "DK",
                "EE",
                "FI",
                "FR",
                "DE",
                "GR",
                "HU",
                "IE",
                "IT",
                "LV",
                "LT",
                "LU",
                "MT",
                "NL",
                "PL",
                "PT",
                "RO",
                "SK",
                "SI",
                "ES",
                "SE",
                "LI",
                "IS",
                "NO",
                "GB",
                "BR",
                "US");
        return StringUtils.contains(countries, countryCode);
    }

    public static boolean isPrivacyAgreed(@NonNull Context context) {
        LocalStore.Store storage = getPrefs(context);
        return storage.getBoolean("sp_key_privacy_agree_result", false);
    }

    private static boolean isXiaomiFactory(@NonNull Context context) {
        String brand = DeviceUtils.getBrand(context);
        return StringUtils.containsText("xiaomi_factory", brand);
    }

    /**
     * Seeds the agreement flags on the first run per install; the old-user key is always written
     * further down, so any later call exits here.
     */
    public static void mergePrivacyResult(@NonNull Context context, boolean isOldPrivacyAgreed) {
        LocalStore.Store storage = getPrefs(context);
        if (storage.contains("sp_key_old_user_privacy_agree_result")) {
            return;
        }
        boolean isFirstSession = isFirstSession(context);
        storage.putString("sp_key_user_data", new SessionInfo(context, isFirstSession).toJson2());

        Logger.log("PrivacyManager", "mergePrivacyResult isAgreed: " + isOldPrivacyAgreed);
        // A returning user always counts as agreed; a first-session user counts as agreed only on
        // an allowed store. For example, a first session on a listed channel stores false, and
        // checkPrivacyUiRequired then asks for the prompt.
        storage.putBoolean("sp_key_privacy_agree_result", !isFirstSession || isAllowedStore(context));
        // The earlier agreement carries over only with the brand check or the country-list check.
        // Only in that case is a fresh AgreementRecord saved.
        boolean isLocalAgreed = isOldPrivacyAgreed && (isXiaomiFactory(context) || isInEuRegion(context));
        storage.putBoolean("sp_key_old_user_privacy_agree_result", isLocalAgreed);
        if (isLocalAgreed) {
            storage.putString("sp_key_privacy_agree_data", new AgreementRecord(context).toJson3());
        }
        Logger.log("PrivacyManager", "after mergePrivacyResult current isAgreed: " + storage.getBoolean("sp_key_privacy_agree_result", false));
        Logger.log("PrivacyManager", "after mergePrivacyResult oldUser isAgreed: " + storage.getBoolean("sp_key_old_user_privacy_agree_result", false));
    }
}
