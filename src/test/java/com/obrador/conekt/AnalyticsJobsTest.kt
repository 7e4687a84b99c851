/*
 * A Robolectric test that runs the registration flow twice, with usage sharing off and then on. It
 * asserts that the FirebaseAnalytics log tag gets the enrollment event only when sharing was
 * agreed. Each pass starts SplashActivity, fills in the phone prefix and number, ticks the login
 * box, sets the share box and registers. It then enters the last six characters of the SDK's last
 * SMS log message as the token, enrolls, and waits until the next activity is started.
 */
package com.obrador.conekt

import android.widget.Button
import android.widget.CheckBox
import android.widget.EditText
import com.legic.mobile.sdk.api.SdkManager
import com.obrador.conekt.modules.SplashActivity
import com.sollavia.keyscan.R
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLog

@RunWith(RobolectricTestRunner::class)
class AnalyticsJobsTest {
    @Test
    fun eventsReachAnalyticsOnlyWhenSharingAgreed() {
        for (share in listOf(false, true)) {
            // Clears app state and logs between passes, so the second pass does not see the first
            // one's enrollment or events.
            TestApp.reset()
            ShadowLog.clear()
            val splash = Robolectric.buildActivity(SplashActivity::class.java).setup().get()
            // The registration screen is attached after the activity starts, so the test waits for
            // its fields.
            TestApp.waitFor { splash.findViewById<EditText>(R.id.phone_number) != null }
            splash.findViewById<EditText>(R.id.phone_number_prefix).setText("+41")
            splash.findViewById<EditText>(R.id.phone_number).setText("781112233")
            splash.findViewById<CheckBox>(R.id.check_login).performClick()
            splash.findViewById<CheckBox>(R.id.share_usage).isChecked = share
            splash.findViewById<Button>(R.id.btn_register).performClick()
            TestApp.waitFor { splash.findViewById<EditText>(R.id.edit_token) != null }
            // Takes the token from the last message under the SDK's SMS log tag.
            splash.findViewById<EditText>(R.id.edit_token).setText(ShadowLog.getLogsForTag(SdkManager.SMS_LOG_TAG).last().msg.takeLast(6))
            splash.findViewById<Button>(R.id.enroll_token).performClick()
            TestApp.waitFor { shadowOf(splash).nextStartedActivity != null }
            // Compares the whole list of messages, so an extra or duplicated event also fails the
            // test.
            assertEquals(if (share) listOf("EnrollmentSuccess DeviceID=417811") else emptyList<String>(),
                ShadowLog.getLogsForTag("FirebaseAnalytics").map { it.msg })
        }
    }
}
