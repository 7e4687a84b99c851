/*
 * Renders card widgets and routes widget broadcasts to a refresh hook that subclasses supply. An
 * enabled broadcast goes through onUpdate, and an update broadcast calls doOnRefresh unless
 * EXTRA_INVALID is true; super.onReceive then runs the framework dispatch as well. onUpdate passes
 * each widget id with its current options to onAppWidgetOptionsChanged, which hands off to
 * createAppWidget, so subclasses draw widgets by overriding that one method. createCardView is
 * shared with the stack factory for list rows.
 */
package com.obrador.conekt.modules.widget

import android.appwidget.AppWidgetManager
import android.appwidget.AppWidgetProvider
import android.content.Context
import android.content.Intent
import android.graphics.BitmapFactory
import android.os.Bundle
import android.view.View
import android.widget.RemoteViews

import com.sollavia.keyscan.R
import com.obrador.conekt.system.data.CardModel

import java.util.Locale

import kotlin.coroutines.CoroutineContext

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job

import timber.log.Timber

abstract class BaseWidgetProvider : AppWidgetProvider(), CoroutineScope {

    companion object {
        /**
         * When true, onReceive skips doOnRefresh.
         */
        const val EXTRA_INVALID = "EXTRA_INVALID"

        /**
         * With a null card the image keeps its layout default and the color view stays hidden.
         */
        fun createCardView(context: Context, card: CardModel?, resId: Int): RemoteViews {
            val views = RemoteViews(context.packageName, resId)
            views.setViewVisibility(R.id.widget_item_color, View.GONE)

            card?.let {
                if (it.frontBitmap != null) {
                    val bitmapFront = BitmapFactory.decodeByteArray(it.frontBitmap, 0, it.frontBitmap!!.size)
                    views.setImageViewBitmap(R.id.widget_item_image, bitmapFront)
                } else { // show empty card
                    views.setImageViewResource(R.id.widget_item_image, R.drawable.shape_rectangle_with_radius)
                }

                // visualize additional color
                if (it.colorId != null) {
                    views.setViewVisibility(R.id.widget_item_color, View.VISIBLE)
                    val colorId = it.colorId!!
                    // Calls setColorFilter(int) on the widget's image view, tinting it with
                    // colorId as a packed color.
                    views.setInt(R.id.widget_item_color, "setColorFilter", colorId)
                }
            }

            return views
        }
    }

    /**
     * appWidgetIds comes straight from the intent and may be null.
     */
    abstract fun doOnRefresh(context: Context, appWidgetManager: AppWidgetManager?, appWidgetIds: IntArray?)

    override val coroutineContext: CoroutineContext
        get() = Dispatchers.Default + Job()

    override fun onReceive(context: Context, intent: Intent) {
        val appWidgetIds: IntArray? = intent.getIntArrayExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS)

        intent.action?.let {
            when (it) {
                AppWidgetManager.ACTION_APPWIDGET_ENABLED -> {
                    val appWidgetManager = AppWidgetManager.getInstance(context)
                    // For an enabled broadcast without the ids extra, the ids are null and
                    // onUpdate does nothing.
                    onUpdate(context, appWidgetManager, appWidgetIds)
                }
                AppWidgetManager.ACTION_APPWIDGET_UPDATE -> {
                    val isInvalid = intent.getBooleanExtra(EXTRA_INVALID, false)
                    if (!isInvalid) {
                        val appWidgetManager = AppWidgetManager.getInstance(context)
                        doOnRefresh(context, appWidgetManager, appWidgetIds)
                    }
                }
            } // when
        }
        // Runs after the custom handling, so an update broadcast with ids also reaches onUpdate,
        // even when marked invalid.
        super.onReceive(context, intent)
    }

    override fun onUpdate(context: Context, appWidgetManager: AppWidgetManager, appWidgetIds: IntArray?) {
        appWidgetIds?.let { ids ->
            for (widgetId in ids) {
                val options = appWidgetManager.getAppWidgetOptions(widgetId)
                onAppWidgetOptionsChanged(context, appWidgetManager, widgetId, options)
            }
        }
    }

    override fun onAppWidgetOptionsChanged(
            context: Context,
            appWidgetManager: AppWidgetManager,
            appWidgetId: Int,
            newOptions: Bundle) {

        createAppWidget(context, appWidgetManager, appWidgetId, newOptions)
    }

    /**
     * Only logs the size range here; overriding versions build and push the views.
     */
    protected open fun createAppWidget(context: Context, appWidgetManager: AppWidgetManager, appWidgetId: Int, newOptions: Bundle) {
        val minWidth = newOptions.getInt(AppWidgetManager.OPTION_APPWIDGET_MIN_WIDTH)
        val minHeight = newOptions.getInt(AppWidgetManager.OPTION_APPWIDGET_MIN_HEIGHT)
        val maxWidth = newOptions.getInt(AppWidgetManager.OPTION_APPWIDGET_MAX_WIDTH)
        val maxHeight = newOptions.getInt(AppWidgetManager.OPTION_APPWIDGET_MAX_HEIGHT)
        // Min width 110, max width 250, min height 40 and max height 180 give [110-250] x
        // [40-180].
        val msg = String.format(Locale.getDefault(), "[%d-%d] x [%d-%d]", minWidth, maxWidth, minHeight, maxHeight)

        Timber.d("WidgetProvider >> current size: $msg")
    }
}
