package com.obrador.conekt.modules.widget

import android.content.Intent
import android.widget.RemoteViewsService

/**
 * Hands out the factory that fills the widget's stack with the most used cards.
 */
class StackWidgetService : RemoteViewsService() {

    override fun onGetViewFactory(intent: Intent): RemoteViewsFactory =
            StackRemoteViewsFactory(applicationContext, intent)
}
