package com.obrador.conekt.modules.base

import androidx.lifecycle.ViewModel
import kotlin.coroutines.CoroutineContext
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job

abstract class BaseViewModel : ViewModel(), CoroutineScope {
    /**
     * Each read builds a new Job, so launched coroutines share no parent.
     */
    override val coroutineContext: CoroutineContext
        get() = Dispatchers.Default + Job()

}
