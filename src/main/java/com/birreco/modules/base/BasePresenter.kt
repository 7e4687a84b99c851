/*
 * Gives presenters a coroutine scope on Dispatchers.Default; each read of coroutineContext makes a
 * new Job.
 */
package com.birreco.modules.base

import kotlin.coroutines.CoroutineContext
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job

interface BasePresenter : CoroutineScope {
    override val coroutineContext: CoroutineContext
        get() = Dispatchers.Default + Job()
}
