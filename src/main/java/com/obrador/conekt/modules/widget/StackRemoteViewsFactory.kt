/*
 * Supplies the rows of a stacked collection widget from a small in-memory list of cards.
 * onDataSetChanged reloads the list from the database on a background dispatcher and blocks until
 * the query returns. getCount, getViewAt and getItemId then read that list by position, and
 * onDestroy empties it. Each row reuses the shared card renderer and attaches the card id for
 * clicks.
 */
package com.obrador.conekt.modules.widget

import android.appwidget.AppWidgetManager
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.widget.RemoteViews
import android.widget.RemoteViewsService

import com.sollavia.keyscan.R
import com.obrador.conekt.system.ConektManagers
import com.obrador.conekt.system.data.CardModel

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.runBlocking

class StackRemoteViewsFactory(private val context: Context, intent: Intent) : RemoteViewsService.RemoteViewsFactory {

    private val widgetItems = ArrayList<CardModel>()
    private val appWidgetId: Int = intent.getIntExtra(
            AppWidgetManager.EXTRA_APPWIDGET_ID, AppWidgetManager.INVALID_APPWIDGET_ID)


    // Factory Overrides

    override fun onCreate() {
    }

    override fun onDestroy() = widgetItems.clear()

    /**
     * The item id is the card's id, so it stays with the card when the order changes.
     */
    override fun getItemId(position: Int): Long = widgetItems[position].id!!

    override fun getCount(): Int = widgetItems.size

    override fun getViewTypeCount(): Int = 1

    override fun hasStableIds(): Boolean = true

    override fun getLoadingView(): RemoteViews? = null

    override fun getViewAt(position: Int): RemoteViews {
        val card = widgetItems[position]
        val views = BaseWidgetProvider.createCardView(context, card, R.layout.widget_stack_item)

        val extras = Bundle()
        extras.putLong("EXTRA_CARD_ID", card.id!!)

        // The fill-in intent carries only the card id; the widget host merges it into the click
        // template set on the collection, so a tap on a row identifies its card.
        val fillInIntent = Intent()
        fillInIntent.putExtras(extras)
        views.setOnClickFillInIntent(R.id.widget_item_layout, fillInIntent)

        return views
    }

    override fun onDataSetChanged() {

        // keep at most the three most used cards
        runBlocking(Dispatchers.Default) {
            val cards = ConektManagers.conektDatabase.cardDao.findMostUsedCards()

            widgetItems.run {
                clear()
                // Five cards give the first three in the DAO's order; two cards give both.
                if (cards.size > 3) addAll(cards.subList(0, 3)) else addAll(cards)
            }
        }
    }

}
