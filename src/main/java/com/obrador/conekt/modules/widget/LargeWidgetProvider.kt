package com.obrador.conekt.modules.widget

import android.app.PendingIntent
import android.appwidget.AppWidgetManager
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.widget.RemoteViews

import com.sollavia.keyscan.R
import com.obrador.conekt.modules.SplashActivity
import com.obrador.conekt.system.managers.CardManager

/**
 * Shows the most used cards in a stack. A tap on a card opens the app on it: the click template
 * starts SplashActivity with WIDGET_ACTION, and each item's fill-in intent adds EXTRA_CARD_ID.
 */
class LargeWidgetProvider : BaseWidgetProvider() {

    override fun doOnRefresh(context: Context, appWidgetManager: AppWidgetManager?, appWidgetIds: IntArray?) {
        if (appWidgetManager == null || appWidgetIds == null) return

        for (appWidgetId in appWidgetIds) {
            val serviceIntent = Intent(context, StackWidgetService::class.java).apply {
                putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, appWidgetId)
                // A distinct data Uri per widget, so the system does not share one factory.
                data = Uri.parse(toUri(Intent.URI_INTENT_SCHEME))
            }
            val clickIntent = Intent(context, SplashActivity::class.java).apply {
                action = CardManager.WIDGET_ACTION
                // As with the shortcuts, SplashActivity starts in a fresh task.
                addFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK)
            }
            // Mutable, so the fill-in intent of the tapped item can add its card id.
            val clickTemplate = PendingIntent.getActivity(context, appWidgetId, clickIntent,
                    PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_MUTABLE)

            val views = RemoteViews(context.packageName, R.layout.widget_layout_2_1)
            views.setRemoteAdapter(R.id.widget_stack_view, serviceIntent)
            views.setEmptyView(R.id.widget_stack_view, R.id.widget_empty_view)
            views.setPendingIntentTemplate(R.id.widget_stack_view, clickTemplate)
            appWidgetManager.updateAppWidget(appWidgetId, views)
        }
        // Makes the factories reload the cards.
        appWidgetManager.notifyAppWidgetViewDataChanged(appWidgetIds, R.id.widget_stack_view)
    }

    override fun createAppWidget(context: Context, appWidgetManager: AppWidgetManager, appWidgetId: Int, newOptions: Bundle) {
        super.createAppWidget(context, appWidgetManager, appWidgetId, newOptions)
        doOnRefresh(context, appWidgetManager, intArrayOf(appWidgetId))
    }
}
