package com.obrador.conekt.modules.base

import androidx.appcompat.app.AppCompatActivity
import kotlin.coroutines.CoroutineContext
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job

abstract class CoroutineBaseActivity : AppCompatActivity(), CoroutineScope {
    private val job = Job()

    /**
     * One Job on Main for the activity's life: its coroutines are cancelled when it is destroyed.
     */
    override val coroutineContext: CoroutineContext
        get() = Dispatchers.Main + job

    override fun onDestroy() {
        job.cancel()
        super.onDestroy()
    }

}
