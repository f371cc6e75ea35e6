/*
 * Redraws all widgets through WidgetRenderer.renderAll and makes sure the day-rollover worker is
 * scheduled whenever the system updates the 4x2 widget, the same steps the 2x2 provider takes.
 */
package com.minovex.vitastudio.widget;

import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.Context;

/** 大尺寸小组件 4x2。 */
public class VitaWidgetLargeProvider extends AppWidgetProvider {

    @Override
    public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
        super.onUpdate(context, appWidgetManager, appWidgetIds);
        // 与 VitaWidgetProvider.onUpdate 同款
        WidgetRenderer.renderAll(context);
        WidgetDayRolloverWorker.ensureScheduled(context);
    }
}
