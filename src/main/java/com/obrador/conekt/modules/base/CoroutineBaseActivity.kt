package com.obrador.conekt.modules.base

import androidx.appcompat.app.AppCompatActivity
import kotlin.coroutines.CoroutineContext
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job

abstract class CoroutineBaseActivity : AppCompatActivity(), CoroutineScope {
    /**
     * Each read builds a new Job on Main, so launched coroutines share no parent.
     */
    override val coroutineContext: CoroutineContext
        get() = Dispatchers.Main + Job()

}
