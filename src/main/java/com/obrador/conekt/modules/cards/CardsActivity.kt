/*
 * Hosts the cards screen inside a navigation drawer. onCreate wires the toolbar, the drawer toggle
 * and the drawer rows. onResume copies the intent's action, the stored auto-unlock flag and a card
 * id into CardViewModel. The auto-unlock switch writes straight back to SharedPreferencesManager,
 * so the next onResume reads the updated value. Back closes an open drawer first, and only clears
 * the view model fields once the drawer is shut.
 */
package com.obrador.conekt.modules.cards

import android.os.Bundle
import android.view.MenuItem
import android.view.View
import android.widget.TextView
import androidx.activity.viewModels
import androidx.appcompat.app.ActionBarDrawerToggle
import androidx.appcompat.widget.Toolbar
import androidx.coordinatorlayout.widget.CoordinatorLayout
import androidx.core.view.GravityCompat
import com.sollavia.keyscan.R
import com.sollavia.keyscan.databinding.ActivityCardsBinding
import com.google.android.material.navigation.NavigationView
import com.obrador.conekt.modules.base.BaseActivity
import com.obrador.conekt.modules.utils.goToUrl
import com.obrador.conekt.modules.viewmodels.CardViewModel
import com.obrador.conekt.system.ConektManagers
import com.obrador.conekt.system.managers.SharedPreferencesManager
import com.obrador.conekt.system.managers.migration.MigrationManager

class CardsActivity : BaseActivity(), NavigationView.OnNavigationItemSelectedListener {
    private lateinit var binding: ActivityCardsBinding
    lateinit var toolbar: Toolbar
    lateinit var navView: NavigationView
    /**
     * Created lazily by the viewModels delegate and kept across configuration changes, so onResume
     * rewrites its fields each time the activity comes to the front.
     */
    val cardViewModel: CardViewModel by viewModels()
    private val sharedPreferencesManager: SharedPreferencesManager = ConektManagers.sharedPreferencesManager

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        binding = ActivityCardsBinding.inflate(layoutInflater)

        setContentView(binding.root)
        toolbar = findViewById(R.id.main_toolbar)
        navView = findViewById(R.id.nav_view)
        setSupportActionBar(toolbar)
        supportActionBar?.setDisplayShowTitleEnabled(false)
        val drawerLayout = binding.drawerLayout
        val toggle = ActionBarDrawerToggle(
            this,
            drawerLayout,
            toolbar,
            0,
            0
        )
        binding.drawerLayout.addDrawerListener(toggle)
        // Aligns the toolbar's drawer indicator with whether the drawer is currently open.
        toggle.syncState()
        navView.setNavigationItemSelectedListener(this)
        toggle.isDrawerIndicatorEnabled = true
        // Shows the stored auto-unlock preference when the activity is created.
        binding.layoutDrawerContent.autoUnlockSwitch.isChecked = sharedPreferencesManager.autoUnlock
        findViewById<TextView>(R.id.about_text)?.apply {
            text = sharedPreferencesManager.getAboutString(getString(R.string.about_body))
        }
        binding.layoutDrawerContent.walletHitbox.setOnClickListener {
            binding.drawerLayout.closeDrawer(GravityCompat.START)
        }
        // performClick flips the switch first, so the value saved next is the new state; for
        // example, an unchecked switch becomes checked and true is stored.
        binding.layoutDrawerContent.autoUnlockHitbox.setOnClickListener {
            binding.layoutDrawerContent.autoUnlockSwitch.performClick()
            sharedPreferencesManager.autoUnlock = binding.layoutDrawerContent.autoUnlockSwitch.isChecked
        }
        binding.layoutDrawerContent.EULAHitbox.setOnClickListener {
            goToUrl(getString(R.string.privacy_policy_url))
            binding.drawerLayout.closeDrawer(GravityCompat.START)
        }
        binding.layoutDrawerContent.helpHitbox.setOnClickListener {
            goToUrl(getString(R.string.help_url))
            binding.drawerLayout.closeDrawer(GravityCompat.START)
        }
        // Long-pressing the toolbar exports migration logs; returning true marks the long click as
        // handled.
        toolbar.setOnLongClickListener {
            MigrationManager.exportMigrationLogs(this)
            true
        }
    }

    override fun onNavigationItemSelected(item: MenuItem): Boolean {
        when (item.itemId) {
            R.id.nav_privacy -> {
                goToUrl(getString(R.string.privacy_policy_url))
            }
            R.id.nav_help -> {
                goToUrl(getString(R.string.help_url))
            }
        }
        // Runs for every selected item, including ones the when above does not match.
        binding.drawerLayout.closeDrawer(GravityCompat.START)
        return true
    }

    override fun onBackPressed() {
        val drawerLayout = binding.drawerLayout
        if (drawerLayout.isDrawerOpen(GravityCompat.START)) {
            drawerLayout.closeDrawer(GravityCompat.START)
        } else {
            // The view model state is cleared only when Back leaves the screen; onResume fills it
            // in again.
            cardViewModel.action = null
            cardViewModel.autoUnlock = false
            cardViewModel.preSelectedCardId = null
            super.onBackPressed()
        }
    }

    /**
     * Shows or hides the toolspace container; GONE also removes its space from the layout.
     */
    fun setToolbarVisible(isVisible: Boolean = true) {
        if (isVisible) findViewById<CoordinatorLayout>(R.id.toolspace).visibility = View.VISIBLE
        else findViewById<CoordinatorLayout>(R.id.toolspace).visibility = View.GONE
    }

    override fun onResume() {
        super.onResume()
        // Card id passed in the intent, or DEFAULT_VALUE if there is none
        val id = intent.getLongExtra("EXTRA_CARD_ID", DEFAULT_VALUE)
        // The action is read here and cleared at the end of the method, so a later resume with the
        // same intent sees null, while the card id extra is not cleared and is read again. For
        // example, EXTRA_CARD_ID 42 gives preSelectedCardId 42, and a missing extra yields -1,
        // which falls back to favoriteCardId.
        cardViewModel.action = intent.action
        cardViewModel.autoUnlock = sharedPreferencesManager.autoUnlock

        // if received card id is not default (-1), use received card id, else use favorite card id
        cardViewModel.preSelectedCardId = if (id != DEFAULT_VALUE) id else sharedPreferencesManager.favoriteCardId
        intent.action = null
    }

    fun setAutoUnlockSwitch() {
        binding.layoutDrawerContent.autoUnlockSwitch
    }

    companion object {
        /**
         * Returned by getLongExtra when the intent carries no card id; a real card id equal to -1
         * would also be treated as absent.
         */
        const val DEFAULT_VALUE = -1L
    }
}
