/*
 * Moves data from an older store into the current preferences and card database, and keeps a log
 * of each step that can be emailed as a text file. migratePreferences copies the old settings;
 * migrate matches each deployed old card against the credential files the manager reports, inserts
 * an active card for each match, wipes the old store and sets the migration flag. migrate sets
 * that flag even when nothing was copied, and migratePreferences returns early once it is set, so
 * migratePreferences has to run first. Every step goes through log, which fills one shared
 * in-memory list that clearLog empties and exportMigrationLogs writes out.
 */
package com.obrador.conekt.system.managers.migration

import android.content.Context
import android.content.Intent
import androidx.core.content.FileProvider
import com.obrador.conekt.cardStack.CardstackAdapter
import com.obrador.conekt.system.data.CardDao
import com.obrador.conekt.system.data.CardModel
import com.obrador.conekt.system.data.legic.FarpointeNeonFile
import com.obrador.conekt.system.data.legic.dispatch
import com.obrador.conekt.system.managers.ConektLegicManager
import com.obrador.conekt.system.managers.SharedPreferencesManager
import com.obrador.conekt.system.managers.migration.cardstack.OldDataStore
import com.obrador.conekt.system.utils.BitmapUtils
import java.io.File
import java.net.URLConnection
import java.util.Date
import java.util.Locale
import timber.log.Timber

object MigrationManager {

    /**
     * Shared by every caller for the object's lifetime; it keeps growing until clearLog is called.
     */
    private val logData = mutableListOf<String>()

    fun migratePreferences(context: Context, sharedPrefs: SharedPreferencesManager) {
        val oldDataStore = OldDataStore(context)

        // Returns without touching the preferences once migration has run or when the old store
        // reports first use.
        if (sharedPrefs.isMigrationDone || oldDataStore.isFirstUse)
            return

        // An empty old phone number counts as no prior registration, so nothing is copied and the
        // migration flag is left unset.
        if (oldDataStore.prefPhoneNumber.isNotEmpty()) {
            log("Starting preferences migration")

            val oldStoreSummary = " Old Store :\n" +
                    "isFirstUse: ${oldDataStore.isFirstUse}\n" +
                    "sharedAllowed: ${oldDataStore.sharedAllowed}\n" +
                    "prefPhoneNumber: ${oldDataStore.prefPhoneNumber}\n" +
                    "rejectedCardCounter: ${oldDataStore.rejectedCardCounter}\n" +
                    "addCardTimestamp: ${oldDataStore.addCardTimestamp}\n" +
                    "allCards.size: ${oldDataStore.allCards.size}\n"
            Timber.i(oldStoreSummary)
            log(oldStoreSummary)

            if (!oldDataStore.isFirstUse)
                sharedPrefs.setAppUsed()

            sharedPrefs.setSharedAllowed(oldDataStore.sharedAllowed)
            // Plus signs are stripped, so an old value of "+15551234567" is stored as
            // "15551234567".
            sharedPrefs.prefPhoneNumber = oldDataStore.prefPhoneNumber
                .replace("+", "")
            sharedPrefs.rejectedCardCounter = oldDataStore.rejectedCardCounter
            sharedPrefs.setAddCardTimestamp(oldDataStore.addCardTimestamp)

        }
    }

    /**
     * The import runs only while migration is not done, the old store is past first use and it
     * holds a phone number. setMigrationDone at the end runs in every case, so later calls do
     * nothing but log the start line.
     */
    fun migrate(
        context: Context,
        cardDao: CardDao,
        sharedPrefs: SharedPreferencesManager,
        conektLegicManager: ConektLegicManager
    ) {

        log("Starting card migration")

        val oldDataStore = OldDataStore(context)

        if (!sharedPrefs.isMigrationDone && !oldDataStore.isFirstUse &&
            oldDataStore.prefPhoneNumber.isNotEmpty()) {

            val allNeonFiles = conektLegicManager.mLegicManager.allNeonFiles

            log(
                "Legic says we have ${allNeonFiles.size} credentials " +
                        "(note: all may not be DEPLOYED), listing below"
            )

            for (neonFile in allNeonFiles) {
                log(
                    "fileId:${neonFile.fileId}, " +
                            "lcProjectId:${neonFile.lcProjectId}, " +
                            "isActivated:${neonFile.isActivated}"
                )
            }

            // With no files from the manager or no deployed old cards there is nothing to match,
            // but the old store is still wiped below.
            if (allNeonFiles.isNotEmpty()) {
                val cards = oldDataStore.deployedCards
                if (cards.isNotEmpty()) {

                    val farpointeNeonFiles = allNeonFiles
                        .map { it.dispatch() }

                    log("Parsed Legic Neon Files into FarpointeNeonFile:")
                    for (farpointeNeonFile in farpointeNeonFiles) {
                        log(
                            "fileId:${farpointeNeonFile.metadata.fileId}, " +
                                    "regKey:${farpointeNeonFile.metadata.registrationKey}, " +
                                    "state:${farpointeNeonFile.state}"
                        )
                    }

                    val allOldCards = oldDataStore.deployedCards

                    val listToTrack = mutableListOf<String>()

                    log("Found ${allOldCards.size} existing cards for Keyscan, listing below")

                    // Sorting by order makes cards go into the database in their old stack order.
                    if (allOldCards.size > 1) {
                        allOldCards.sortBy { it.order }
                    }

                    // Run through all old cards and migrate each deployed one
                    for (oldCard in allOldCards) {

                        log(
                            "card ${oldCard.registrationKey}, " +
                                    "order:${oldCard.order}, " +
                                    "status:${oldCard.status}, " +
                                    "appId:${oldCard.walletAppId}, " +
                                    "rejectedSend:${oldCard.isRejectedSend}, " +
                                    "qualifier:${oldCard.qualifier}"
                        )

                        // Check the local database to ensure we haven't already imported this card
                        val existingCard = cardDao.findCardByRegistrationKey(
                            oldCard.registrationKey
                                .toUpperCase(Locale.ENGLISH)
                        ).firstOrNull {
                            // Only an ACTIVE row counts; a row with the same key but another
                            // status does not stop the import.
                            it.status == CardModel.Status.ACTIVE
                        }

                        if (existingCard != null) {
                            // We already have this card locally, skip it
                            log("This card was already downloaded from Legic, skipping")
                            continue
                        }

                        // Cards with any other status are logged but never migrated.
                        if (oldCard.status == com.obrador.conekt.cardStack.CardModel.Status.DEPLOYED) {

                            // Run through all farpointeNeonFiles and see if any match
                            // our credential that has already been deployed

                            log(
                                "Checking to see if existing card " +
                                        "(${oldCard.registrationKey}) was downloaded from Legic Connect Go"
                            )

                            val cardModel = CardModel()
                            // Registration keys are compared ignoring case; a file with no key
                            // matches only when the old card's key is null.
                            val matchingFarpointeNeonFile = farpointeNeonFiles
                                .firstOrNull { farpointeNeonFile ->
                                    farpointeNeonFile.metadata.registrationKey
                                        ?.equals(oldCard.registrationKey, true) ?: (oldCard.registrationKey == null)
                                }

                            // listToTrack holds the upper-cased keys inserted during this run, so
                            // after "AB12" has gone in, a later old card keyed "ab12" is not
                            // inserted a second time.
                            val alreadyAdded = listToTrack
                                .contains(matchingFarpointeNeonFile?.metadata?.registrationKey
                                    ?.toUpperCase(Locale.ENGLISH))

                            log(
                                "Matched card: ${matchingFarpointeNeonFile?.metadata?.registrationKey}, " +
                                        "alreadyAdded:$alreadyAdded"
                        )

                            if (!alreadyAdded && matchingFarpointeNeonFile != null) {

                                // A row is inserted only if the dispatched file is of the expected
                                // type; any other type is logged as not found.
                                when (matchingFarpointeNeonFile) {
                                    is FarpointeNeonFile -> {
                                        log("Migrating card ${oldCard.registrationKey}")

                                        listToTrack.add(oldCard.registrationKey
                                            .toUpperCase(Locale.ENGLISH))
                                        cardModel.apply {
                                            registrationKey = oldCard.registrationKey
                                                .toUpperCase(Locale.ENGLISH)
                                            frontBitmap = BitmapUtils.createBitmap(oldCard.frontBitmap)
                                            backBitmap = BitmapUtils.createBitmap(oldCard.backBitmap)
                                            // The file id comes from the matched file and links
                                            // the new row to the credential the manager holds.
                                            fileId = matchingFarpointeNeonFile.fileId
                                            order = oldCard.order
                                            colorId = oldCard.colorId
                                            // One timestamp is used for the registered, requested
                                            // and last-updated dates.
                                            registeredDate = Date()
                                            requestedDate = registeredDate
                                            lastUpdated = registeredDate
                                            status = CardModel.Status.ACTIVE

                                            // Each old add method maps to the new one of the same
                                            // name; because this when is an expression with no
                                            // else, a new value in the old enum would stop this
                                            // from compiling.
                                            analyticsAddRequestMethod = when (oldCard.addKeyMethod) {
                                                CardstackAdapter.AddMethod.PASTE ->
                                                    CardModel.AddMethod.PASTE
                                                CardstackAdapter.AddMethod.QR ->
                                                    CardModel.AddMethod.QR
                                                CardstackAdapter.AddMethod.MANUAL ->
                                                    CardModel.AddMethod.MANUAL
                                            }
                                        }

                                        val newId = cardDao.insert(cardModel)
                                        log("Migrated card complete. New database ID is $newId")
                                    }
                                    else -> {
                                        log("Could not find downloaded card that matches " +
                                                oldCard.registrationKey)
                                    }
                                }

                            }

                        }

                    }
                }
            }

            log("Wiping old datastore")
            // The old store is wiped whether or not any card was inserted.
            oldDataStore.wipe()
        }

        // Set outside the if, so a store with nothing to migrate is not checked again.
        sharedPrefs.setMigrationDone()
    }

    fun log(message: String) {
        // Each message goes to logcat under the "migration" tag at debug level and is also kept in
        // logData for export.
        Timber.tag("migration").d(message)
        logData.add(message)
    }

    fun clearLog() {
        logData.clear()
    }

    /**
     * Returns the live list rather than a copy, so messages logged later also appear in it.
     */
    fun getCurrentLog(): List<String> = logData

    fun exportMigrationLogs(context: Context) {
        // The millisecond timestamp in the name gives each export its own file in app-specific
        // external storage.
        val file = File(
            context.getExternalFilesDir(null),
            "keyscan-migration-${Date().time}.txt")

        // Deleting and then creating the file leaves it empty before the entries are appended, one
        // line each.
        file.delete()
        file.createNewFile()
        getCurrentLog().forEach {
            file.appendText("$it\n")
        }

        val email = Intent(Intent.ACTION_SEND)
        // The authority has to match a FileProvider declared as the package name plus ".provider";
        // the content URI, together with the read-grant flag below, lets the receiving app open
        // the file.
        val contentUri = FileProvider.getUriForFile(context,
            "${context.packageName}.provider", file)
        email.type = URLConnection.guessContentTypeFromName(file.name)
        email.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
        email.putExtra(Intent.EXTRA_STREAM, contentUri)
        // EXTRA_EMAIL is read by mail apps as a String array
        email.putExtra(Intent.EXTRA_EMAIL, arrayOf("migration.logs@mail.example"))
        email.putExtra(Intent.EXTRA_SUBJECT, "Keyscan Migration logs")
        // This replaces the type guessed from the file name above, so the chooser offers mail
        // apps.
        email.type = "message/rfc822"
        // The chooser lets the user pick which app sends the email.
        context.startActivity(Intent.createChooser(email, "Email logs"))
    }
}
