/*
 * Pushes a refresh request to every placed instance of the large card widget.
 */
package com.obrador.conekt.modules.widget

import android.appwidget.AppWidgetManager
import android.content.ComponentName
import android.content.Context
import android.content.Intent

object WidgetUtils {

    fun notifyAllWidgets(context: Context, isInvalid: Boolean) {
        sendBroadcastUpdate(context, isInvalid, LargeWidgetProvider::class.java)
    }


    /**
     * Sends an explicit ACTION_APPWIDGET_UPDATE to clazz with all of its current widget ids.
     * Passing isInvalid as true makes the provider skip doOnRefresh. An empty id array is still
     * sent when no widget is placed.
     */
    private fun sendBroadcastUpdate(context: Context, isInvalid: Boolean, clazz: Class<*>) {
        val appWidgetManager = AppWidgetManager.getInstance(context)
        val appWidgetIds = appWidgetManager.getAppWidgetIds(ComponentName(context, clazz))

        val intent = Intent(context, clazz)
        intent.action = AppWidgetManager.ACTION_APPWIDGET_UPDATE
        intent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS, appWidgetIds)
        intent.putExtra(BaseWidgetProvider.EXTRA_INVALID, isInvalid)
        context.sendBroadcast(intent)
    }
}
