/*
 * Drives the system Vibrator service. On API 26 and later, where the hardware supports amplitude
 * control, it uses VibrationEffect with per-step strengths. Otherwise it uses the older
 * duration-only vibrate calls. vibrate2Times picks one of two timing patterns and passes it to
 * vibrateWaveform. vibrateOneShot and vibrateWaveform both return silently when the device has no
 * vibrator.
 */
package com.drarania.unity.nativeutil.internal;

import android.content.Context;
import android.os.Build;
import android.os.VibrationEffect;
import android.os.Vibrator;

import java.util.Arrays;

public class VibrateUtils {

    private static final String TAG = "VibrateUtils:";

    /**
     * Timings are in milliseconds and pair index by index with AMPLITUDES: wait 0, buzz 30, pause
     * 110, buzz 20.
     */
    private static final long[] TIMES_WITH_AMPLITUDE = {0, 30, 110, 20};
    private static final long[] TIMES_WITHOUT_AMPLITUDE = {0, 20, 100, 10};
    /**
     * An amplitude of 0 keeps the motor off for that step. The result is two buzzes, at 150 and
     * then 70 on VibrationEffect's 1–255 scale.
     */
    private static final int[] AMPLITUDES = {0, 150, 0, 70};

    public static boolean hasAmplitudeControl(Context context) {
        Vibrator v = getVibrator(context);
        return hasAmplitudeControl(v);
    }

    public static void vibrate2Times(Context context) {
        boolean hasAmplitudeControl = hasAmplitudeControl(context);
        long[] timings = hasAmplitudeControl ? TIMES_WITH_AMPLITUDE : TIMES_WITHOUT_AMPLITUDE;
        // A repeat of -1 plays the pattern once with no looping.
        vibrateWaveform(context, timings, AMPLITUDES, -1);
    }

    public static void vibrateOneShot(Context context, long milliseconds, int amplitude) {
        Vibrator v = getVibrator(context);
        if (!v.hasVibrator()) {
            return;
        }
        if (hasAmplitudeControl(v)) {
            VibrationEffect effect = VibrationEffect.createOneShot(milliseconds, amplitude);
            v.vibrate(effect);
        } else {
            // On this duration-only path the amplitude argument is ignored.
            v.vibrate(milliseconds);
        }
    }

    public static void vibrateWaveform(Context context, long[] timings, int[] amplitudes, int repeat) {
        Vibrator v = getVibrator(context);
        if (!v.hasVibrator()) {
            return;
        }
        if (hasAmplitudeControl(v)) {
            Arrays.toString(timings);
            Arrays.toString(amplitudes);
            VibrationEffect effect = VibrationEffect.createWaveform(timings, amplitudes, repeat);
            v.vibrate(effect);
        } else {
            Arrays.toString(timings);
            // The amplitudes array is not used here. The legacy pattern alternates off and on
            // durations, starting with off, so {0, 20, 100, 10} gives two buzzes.
            v.vibrate(timings, repeat);
        }
    }

    private static Vibrator getVibrator(Context context) {
        return (Vibrator)context.getSystemService(Context.VIBRATOR_SERVICE);
    }

    private static boolean hasAmplitudeControl(Vibrator v) {
        // The short-circuit keeps Vibrator.hasAmplitudeControl(), which was added in API 26, from
        // being called on older releases.
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.O && v.hasAmplitudeControl();
    }
}
