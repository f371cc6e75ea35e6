package sdk;

import android.app.Activity;
import android.content.Context;

import com.drarania.purchase.PurchaseInitParameter;
import com.drarania.purchase.util.AppStatus;
import com.minovex.abtest.AbTestManager;

import java.util.Arrays;
import java.util.List;
import java.util.Locale;

import app.module.PurchaseModule;
import consent.manager.TaskDispatcher;
import consent.manager.UmpConsentManager;
import prefs.PrefUtils;
import sdk.facade.SdkFacade;

/**
 * The kit's privacy calls: the privacy policy agreement (which releases the work waiting on
 * TASK_KEY_PRIVACY_AGREED), the consent check and forms, the localized policy URL and the account.
 */
public class PrivacyManager {
    public static final String TASK_KEY_PRIVACY_AGREED = "task_key_privacy_agreed";
    /** Released once ads may be requested under the consent rules. */
    public static final String TASK_KEY_CMP_ALLOWED = "task_key_cmp_allowed";
    private static final String PRIVACY_URL = "https://privacy.service.example/%s/privacy.html";
    private static final List<String> POLICY_LANGUAGES = Arrays.asList("en", "de", "es", "fr", "it", "ja", "ko", "pt", "ru", "zh");

    public static void agreePrivacy(Context context) {
        consent.manager.PrivacyManager.recordPrivacyAgreed(context);
        TaskDispatcher.getInstance2().markDone(TASK_KEY_PRIVACY_AGREED);
    }

    public static boolean isPrivacyAgreed(Context context) {
        return consent.manager.PrivacyManager.isPrivacyAgreed(context);
    }

    public static boolean isPrivacyUiRequired(Context context) {
        return consent.manager.PrivacyManager.checkPrivacyUiRequired(context);
    }

    private static UmpConsentManager ump() {
        UmpConsentManager ump = UmpConsentManager.getInstance();
        ump.init(AppStatus.getInstance().getApplication());
        return ump;
    }

    /** Runs the consent check: the form where consent is required; then the callback. */
    public static void checkCmp(UmpConsentManager.FinishCallback finishCallback) {
        UmpConsentManager ump = ump();
        // Set first: a check that answers at once calls it
        ump.setFinishCallback(finishCallback);
        ump.checkCmp(() -> TaskDispatcher.getInstance2().markDone(TASK_KEY_CMP_ALLOWED));
    }

    public static boolean isCmpUiRequired() {
        return UmpConsentManager.getInstance().isPrivacyOptionsRequired();
    }

    public static void showCmpUi(Context context, UmpConsentManager.ErrorCallback errorCallback) {
        if (context instanceof Activity) {
            ump().showPrivacyOptionsForm((Activity) context, errorCallback);
        } else {
            errorCallback.onError();
        }
    }

    /** The privacy policy in the language given (its first two letters), else in English. */
    public static String getLocalizedPrivacyUrl(String languageCode) {
        String language = languageCode == null || languageCode.length() < 2 ? "en"
                : languageCode.substring(0, 2).toLowerCase(Locale.US);
        return String.format(PRIVACY_URL, POLICY_LANGUAGES.contains(language) ? language : "en");
    }

    /** The game's account: kept, carried by the user-tag reports, and the A/B id where results follow the account. */
    public static void setAccountId(Context context, String accountId) {
        PrefUtils.putString(context, "account_id", accountId);
        SdkFacade.getInstance().setUid(accountId);
        AbTestManager.getInstance().setAccountId(context, accountId);
    }

    public static void initPurchase(PurchaseInitParameter parameter) {
        PurchaseModule.initManager(parameter);
    }
}
