package com.obrador.conekt.modules.utils

import kotlinx.coroutines.CoroutineName
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

/**
 * A coroutine job that counts down from [durationInSecond] once it's launched. The job is completed
 * when the count reaches zero seconds.
 *
 * @param tickPeriodInMillis The [onTick] function is called in milliseconds as per this variable
 * @param onTick will receive time in *seconds* left until completion
 * @param onCompletion will receive a Boolean that indicates if completed due to 0 or not (=false)
 */
fun startTimerJob(
    durationInSecond: Long,
    tickPeriodInMillis: Long,
    onTick: ((Long) -> Unit)?,
    onCompletion: ((Boolean) -> Unit)?
): Job {
  var timeout = false // becomes true when counter expires

  return CoroutineScope(Dispatchers.Default)
      .launch(CoroutineName("ActivationTimer")) {
        var timeLeft: Long = durationInSecond

        // always call onTick to have one call right during launch
        onTick?.invoke(timeLeft)

        // With durationInSecond = 3 the loop ticks 3, 2, 1, 0, then waits one more period before
        // completing.
        while (timeLeft > -1L) {
          //  Invoke onTick once per tick period; the call above made the first one
          if (timeLeft < durationInSecond) onTick?.invoke(timeLeft)
          // delay is the cancellation point; cancelling the job stops the countdown here.
          delay(tickPeriodInMillis)
          timeLeft--
        }

        // This is reached only if the loop finishes, so a cancelled job reports false to
        // onCompletion.
        timeout = true
      }
      .apply {
        invokeOnCompletion {
          // we call the onCompletion callback also in case of CancellationException
          onCompletion?.invoke(timeout)
        }
      }
}
