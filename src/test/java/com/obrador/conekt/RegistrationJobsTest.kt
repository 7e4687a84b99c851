package com.obrador.conekt

import android.content.Intent
import android.widget.Button
import android.widget.CheckBox
import android.widget.EditText
import com.legic.mobile.sdk.api.SdkManager
import com.obrador.conekt.modules.SplashActivity
import com.obrador.conekt.modules.cards.CardsActivity
import com.obrador.conekt.system.ConektManagers
import com.sollavia.keyscan.R
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLog

@RunWith(RobolectricTestRunner::class)
class RegistrationJobsTest {
    @Before
    fun setUp() = TestApp.reset()

    @Test
    fun registersPhoneWithSmsTokenAndOpensCards() {
        val splash = Robolectric.buildActivity(SplashActivity::class.java).setup().get()
        TestApp.waitFor { splash.findViewById<EditText>(R.id.phone_number) != null }
        val register = splash.findViewById<Button>(R.id.btn_register)
        splash.findViewById<EditText>(R.id.phone_number_prefix).setText("+41")
        splash.findViewById<EditText>(R.id.phone_number).setText("791234567")
        splash.findViewById<CheckBox>(R.id.check_login).performClick()
        assertTrue(register.isEnabled)
        register.performClick()
        TestApp.waitFor { splash.findViewById<EditText>(R.id.edit_token) != null }

        val token = ShadowLog.getLogsForTag(SdkManager.SMS_LOG_TAG).last().msg.takeLast(6)
        val tokenField = splash.findViewById<EditText>(R.id.edit_token)
        tokenField.setText(token)
        assertEquals("${token.take(3)} ${token.drop(3)}", tokenField.text.toString())
        splash.findViewById<Button>(R.id.enroll_token).performClick()
        var next: Intent? = null
        TestApp.waitFor { next = shadowOf(splash).nextStartedActivity; next != null }
        assertEquals(CardsActivity::class.java.name, next!!.component!!.className)
        assertFalse(ConektManagers.sharedPreferencesManager.isFirstUse)
        assertEquals("41791234567", ConektManagers.sharedPreferencesManager.prefPhoneNumber)
    }
}
