package com.obrador.conekt.modules

import android.content.Intent
import android.os.Bundle
import android.widget.Toast
import androidx.lifecycle.lifecycleScope
import androidx.navigation.fragment.NavHostFragment
import com.sollavia.keyscan.R
import com.obrador.conekt.modules.base.BaseActivity
import com.obrador.conekt.modules.cards.CardsActivity
import com.obrador.conekt.system.ConektManagers
import com.obrador.conekt.system.managers.CardManager
import kotlinx.coroutines.launch

/**
 * The launcher activity. The presenter answers on a background thread, so each answer is moved
 * to the main thread here.
 */
class SplashActivity : BaseActivity(), SplashPresenter.View {
    private lateinit var splashPresenter: SplashPresenter

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_splash)
        // CardManager needs to be created on the main thread.
        ConektManagers.initMainServices(applicationContext)
        SplashPresenter(this).attemptLogin(this)
    }

    override fun setPresenter(presenter: SplashPresenter) {
        splashPresenter = presenter
    }

    override fun doOnAuthentication() {
        launch {
            ConektManagers.startServices()
            // Shortcuts and the widget start this activity with an action and a card id.
            startActivity(Intent(this@SplashActivity, CardsActivity::class.java)
                .setAction(intent.action)
                .putExtra(CardManager.EXTRA_CARD_ID, intent.getLongExtra(CardManager.EXTRA_CARD_ID, CardsActivity.DEFAULT_VALUE)))
            finish()
        }
    }

    override fun doOnRegistrationNeeded() {
        // Waits until the activity is started, so the transaction is never committed after its
        // state was saved.
        lifecycleScope.launchWhenStarted {
            if (supportFragmentManager.findFragmentById(R.id.splash_container) == null) {
                val host = NavHostFragment.create(R.navigation.nav_registration)
                supportFragmentManager.beginTransaction()
                    .add(R.id.splash_container, host)
                    .setPrimaryNavigationFragment(host)
                    .commit()
            }
        }
    }

    override fun doOnBluetoothNotCompatible(withBLEActivationChecked: Boolean) {
        launch {
            Toast.makeText(this@SplashActivity, R.string.bluetooth_not_compatible, Toast.LENGTH_LONG).show()
        }
    }
}
