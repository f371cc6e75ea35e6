/*
 * Measures the display cutout (notch) for an activity. From API 28 it reads the DisplayCutout from
 * the decor view's root insets; these are null until the view is attached, so early calls give
 * false or 0. Below API 28 it probes several device-specific mechanisms (reflection, system
 * properties, system features) and keeps the results in static fields. Call initDisCutout before
 * isNotchScreen, because on API 28+ a notch is reported only when the window uses a cutout mode
 * that initDisCutout sets. Below API 28, getSafeArea returns the size recorded by isNotch, so it
 * gives 0 until isNotchScreen has run.
 */
package com.minovex.vitastudio.utils;

import android.app.Activity;
import android.content.pm.PackageManager;
import android.graphics.Insets;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.view.DisplayCutout;
import android.view.Window;
import android.view.WindowInsets;
import android.view.WindowManager;


import java.lang.reflect.Method;

public class NotchUtils {

    /**
     * Holds the result of the last probe run by isNotch and is shared by all callers.
     */
    private static boolean isNotch = false;
    private static boolean isJust = false;
    /**
     * Set only by isNotch when a probe finds a notch; read by getSafeArea below API 28.
     */
    private static int notchSize = 0;


    public static boolean isNotchScreen(Activity activity) {
        try {
            if (activity == null) {
                return false;
            }
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.P) {
                return isNotch(activity);
            } else {
                Window window = activity.getWindow();
                if (window == null) {
                    return false;
                }
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                    // From API 30 the window's mode must be SHORT_EDGES or ALWAYS; with any other
                    // mode the method returns false even on a notched screen.
                    if ((window.getAttributes().layoutInDisplayCutoutMode == WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES
                            || window.getAttributes().layoutInDisplayCutoutMode == WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_ALWAYS)) {
                        WindowInsets rootWindowInsetsTemp = window.getDecorView()
                                .getRootWindowInsets();
                        if (rootWindowInsetsTemp != null) {
                            DisplayCutout displayCutout = rootWindowInsetsTemp
                                    .getDisplayCutout();
                            if (displayCutout != null) {
                                // Only the top edge counts. A positive top waterfall inset or top
                                // safe inset means a notch, so a cutout only at a side or the
                                // bottom gives false.
                                if ((displayCutout.getWaterfallInsets() != Insets.NONE
                                        && displayCutout.getWaterfallInsets().top > 0)
                                        || displayCutout.getSafeInsetTop() > 0) {
                                    return true;
                                }
                            }
                        }
                    }
                } else {
                    // API 28 and 29 accept only SHORT_EDGES and check only the top safe inset.
                    if (window.getAttributes().layoutInDisplayCutoutMode == WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES) {
                        WindowInsets rootWindowInsetsTemp = window.getDecorView()
                                .getRootWindowInsets();
                        if (rootWindowInsetsTemp != null) {
                            DisplayCutout displayCutout = rootWindowInsetsTemp
                                    .getDisplayCutout();
                            if (displayCutout != null && displayCutout.getSafeInsetTop() > 0) {
                                return true;
                            }
                        }
                    }
                }
            }

        } catch (Exception | Error e) {
            // Exceptions and Errors alike are logged and end in false.
            e.printStackTrace();
        }
        return false;
    }


    /**
     * secSizeType selects the edge: 0 top, 1 bottom, 2 left, 3 right, and any other value gives 0.
     * For a cutout whose top safe inset is 80 px, type 0 returns 80 and type 4 returns 0. Below
     * API 28 the type is ignored and the stored notchSize is returned.
     */
    public static int getSafeArea(int secSizeType, Activity activity) {
        try {
            if (activity == null) {
                return 0;
            }
            int result = 0;
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.P) {
                return getNotchSize();
            } else {
                Window window = activity.getWindow();
                if (window == null) {
                    return 0;
                }
                WindowInsets rootWindowInsetsTemp = window.getDecorView()
                        .getRootWindowInsets();
                if (rootWindowInsetsTemp != null) {
                    DisplayCutout displayCutout = rootWindowInsetsTemp
                            .getDisplayCutout();
                    if (displayCutout != null) {
                        if (secSizeType == 0) {
                            result = displayCutout.getSafeInsetTop();
                        } else if (secSizeType == 1) {
                            result = displayCutout.getSafeInsetBottom();
                        } else if (secSizeType == 2) {
                            result = displayCutout.getSafeInsetLeft();
                        } else if (secSizeType == 3) {
                            result = displayCutout.getSafeInsetRight();
                        }
                    }
                }
                return result;
            }

        } catch (Exception | Error e) {
            e.printStackTrace();
        }

        return 0;
    }

    /**
     * Returns the cutout's top safe inset as a float, not a separate status bar measurement. It is
     * 0 below API 28, with no window, or when no cutout is reported.
     */
    public static float getStateBarHeight(Activity activity) {
        try {
            float statueBarHeight = 0;
            if (activity == null) {
                return statueBarHeight;
            }
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                Window window = activity.getWindow();
                if (window == null) {
                    return statueBarHeight;
                }
                WindowInsets rootWindowInsetsTemp = window.getDecorView()
                        .getRootWindowInsets();
                if (rootWindowInsetsTemp != null) {
                    DisplayCutout displayCutout = rootWindowInsetsTemp
                            .getDisplayCutout();
                    if (displayCutout != null) {
                        statueBarHeight = displayCutout.getSafeInsetTop();
                    }
                }

            }
            return statueBarHeight;
        } catch (Exception | Error e) {
            e.printStackTrace();
        }

        return 0;

    }

    private static int getNotchSize() {
        return notchSize;
    }

    public static void initDisCutout(final Activity b) {
        if (b == null || Build.VERSION.SDK_INT < Build.VERSION_CODES.P) {
            return;
        }
        // Window attributes are changed on the main thread. From another thread the change is
        // posted to the main looper and runs later, so the mode is not yet set when this returns.
        if (Looper.myLooper() != Looper.getMainLooper()) {
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    applyCutOut(b);
                }
            });
        } else {
            setCutOutWindow(b);
        }

    }

    static void applyCutOut(Activity b) {
        setCutOutWindow(b);
    }

    private static void setCutOutWindow(Activity activity) {
        if (activity == null) {
            return;
        }
        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                Window window = activity.getWindow();
                if (window == null) {
                    return;
                }
                WindowManager.LayoutParams lp = window.getAttributes();
                if (lp == null) {
                    return;
                }
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                    // 3 and 1 are the values of LAYOUT_IN_DISPLAY_CUTOUT_MODE_ALWAYS and
                    // LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES, the modes isNotchScreen accepts
                    // on API 30+ and on API 28–29 respectively.
                    lp.layoutInDisplayCutoutMode = 3;
                } else {
                    lp.layoutInDisplayCutoutMode = 1;
                }
                // Writing the modified params back is what applies the new mode to the window.
                window.setAttributes(lp);
            }
        } catch (Exception | Error e) {
            e.printStackTrace();
        }

    }


    /**
     * Probes run in a fixed order, and the first that finds a notch returns true. Each probe has
     * its own try, so a missing class, method or resource only skips that probe. Every probe
     * reassigns isNotch, so a false result comes from the last probe that ran.
     */
    private static boolean isNotch(Activity activity) {
        if (isJust) {
            return isNotch;
        }
        try {
            ClassLoader loader = activity.getClassLoader();
            try {
                // HUAWEI
                Class hwNotchSizeUtil = loader.loadClass("com.huawei.android.util.HwNotchSizeUtil");
                Method getNotchSize = hwNotchSizeUtil.getMethod("hasNotchInScreen");
                isNotch = (boolean) getNotchSize.invoke(hwNotchSizeUtil);
                Method getNotchSizeMethod = hwNotchSizeUtil.getMethod("getNotchSize");
                // notchSize takes the element at index 1 of the returned int array.
                int[] scSize = (int[]) getNotchSizeMethod.invoke(hwNotchSizeUtil);
                notchSize = scSize[1];
            } catch (Exception e) {
                e.printStackTrace();
            }
            if (isNotch) {
                return isNotch;
            }
            // XIAOMI
            try {
                // A system property equal to 1 marks a notch. The size then comes from the
                // platform "notch_height" dimension when that resource exists; otherwise notchSize
                // keeps its earlier value.
                isNotch = SystemPropertyReader.getSystemProperty("ro.miui.notch", 0) == 1;
                int resourceId = activity.getResources().getIdentifier("notch_height", "dimen", "android");
                if (isNotch && resourceId > 0) {
                    notchSize = activity.getResources().getDimensionPixelSize(resourceId);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            if (isNotch) {
                return isNotch;
            }

            // OPPO
            try {
                PackageManager packageManager = activity.getPackageManager();
                // Here a system feature flag decides, and the size is taken from the platform
                // "status_bar_height" dimension.
                isNotch = packageManager.hasSystemFeature("com.oppo.feature.screen.heteromorphism");
                int resourceId = activity.getResources().getIdentifier("status_bar_height", "dimen", "android");
                if (isNotch && resourceId > 0) {
                    notchSize = activity.getResources().getDimensionPixelSize(resourceId);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            if (isNotch) {
                return isNotch;
            }

            // VIVO
            try {
                final int VIVO_NOTCH = 0x00000020;
                Class FtFeature = loader.loadClass("android.util.FtFeature");
                // The method is found by a case-insensitive name match among the declared methods
                // and called with the VIVO_NOTCH flag; only the first match is used.
                Method[] methods = FtFeature.getDeclaredMethods();
                if (methods != null) {
                    for (int i = 0; i < methods.length; i++) {
                        Method method = methods[i];
                        if (method != null) {
                            if (method.getName().equalsIgnoreCase("isFeatureSupport")) {
                                isNotch = (boolean) method.invoke(FtFeature, VIVO_NOTCH);
                                break;
                            }
                        }
                    }
                }

            } catch (Exception e) {
                e.printStackTrace();
            }
            if (isNotch) {
                // This probe gives no size, so a fixed value is stored.
                notchSize = 81;
                return isNotch;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return isNotch;
    }


    private static class SystemPropertyReader {
        /**
         * Looked up once and shared by all later calls.
         */
        private static Method getter = null;

        static int getSystemProperty(String propertyName, int defaultValue) {
            try {
                if (null == getter) {
                    Class<?> clz = Class.forName("android.os.SystemProperties");
                    Method[] methods = clz.getMethods();
                    for (Method method : methods) {
                        // the int overload takes (String, int) and returns an int
                        if (method.getName().equals("getInt")) {
                            getter = method;
                        }
                    }
                }
                // A null receiver is passed because SystemProperties.getInt is static. Any failure
                // in the lookup or the call returns defaultValue.
                return (Integer) getter.invoke(null, propertyName, defaultValue);
            } catch (Exception e) {
                e.printStackTrace();
            }
            return defaultValue;
        }
    }

}
