package com.obrador.conekt.system.data

import androidx.room.ColumnInfo
import androidx.room.Entity
import androidx.room.Index
import androidx.room.PrimaryKey
import com.obrador.conekt.system.data.legic.FarpointeNeonFile
import com.obrador.conekt.system.utils.BitmapUtils
import com.legic.mobile.sdk.api.types.NeonFileState
import java.util.Date
import java.util.Locale

/**
 * The unique index means a second row with the same registration key violates the constraint.
 */
@Entity(tableName = CardModel.TABLE_NAME, indices = [Index(value = ["registration_key"], name = "idx_registration_key", unique = true)])
class CardModel {
    /**
     * Null until Room assigns a row id on insert.
     */
    @PrimaryKey(autoGenerate = true) var id: Long? = null
    /***
     * Internally used path to NFC file stored in NeonApplet.
     */
    @ColumnInfo(name = Fields.fileId) var fileId: ByteArray? = null
    /***
     * Registration key to the file stored in NeonApplet.
     */
    @ColumnInfo(name = Fields.registrationKey) var registrationKey: String = ""
    /***
     * Front image of the card, taken from the file metadata.
     */
    @ColumnInfo(name = Fields.frontImage) var frontBitmap: ByteArray? = null
    /***
     * Back image of the card that has been registered.
     */
    @ColumnInfo(name = Fields.backImage) var backBitmap: ByteArray? = null
    /***
     * Order of the card in the list of all cards.
     */
    @ColumnInfo(name = Fields.order) var order: Int? = null
    /***
     * Color of the card marker.
     */
    @ColumnInfo(name = Fields.colorId) var colorId: Int? = null
    /***
     * Status of the file lifecycle. Like {@REQUESTED, ACTIVE or REMOVE_REQUESTED} etc.
     */
    @ColumnInfo(name = Fields.status) var status: Status? = null
    /***
     * Timestamp of last update of the card.
     */
    @ColumnInfo(name = Fields.lastUpdated) var lastUpdated: Date? = null
    /***
     * Date value when file became ACTIVE after the file was deployed.
     */
    @ColumnInfo(name = Fields.registeredDate) var registeredDate: Date? = null
    /***
     * Date value when the card was requested.
     */
    @ColumnInfo(name = Fields.requestedDate) var requestedDate: Date? = null
    /***
     * Default number of usages of the card.
     */
    @ColumnInfo(name = Fields.usageNumber) var usageNumber: Int? = -1
    @ColumnInfo(name = Fields.analyticsAddRequestMethod) var analyticsAddRequestMethod: AddMethod? = null

    /**
     * Names are stored as text and matched as literals in CardDao. Ordinals drive
     * findAllCardsOrdered, so renaming or reordering constants changes stored data or sort order.
     */
    enum class Status {
        QUEUED, REQUESTED, ACTIVE, REMOVE_REQUESTED, REJECTED
    }

    enum class AddMethod {
        QR, PASTE, MANUAL
    }

    object Fields {
        const val id = "id"
        const val fileId = "file_id"
        const val registrationKey = "registration_key"
        const val frontImage = "front_image"
        const val backImage = "back_image"
        const val usageNumber = "usage_number"
        const val order = "order"
        const val colorId = "color_id"
        const val status = "status"
        const val lastUpdated = "last_updated"
        const val registeredDate = "registered_date"
        const val requestedDate = "requested_date"
        const val analyticsAddRequestMethod = "analytics_add_request_method"
    }
    companion object {
        const val TABLE_NAME = "card_model"

        /**
         * Builds an unsaved QUEUED card. Upper-casing uses English rules in every locale, so a
         * Turkish i stays an I.
         */
        fun setPendingCard(registrationKey: String, addMethod: AddMethod): CardModel {
            val card = CardModel()
            card.status = Status.QUEUED
            card.registrationKey = registrationKey.toUpperCase(Locale.ENGLISH)
            card.analyticsAddRequestMethod = addMethod
            return card
        }
    }

    /**
     * Copies file id, key and images and stamps lastUpdated. Only DEPLOYED and REJECTED change
     * status; other states keep the current one. Returns this for chaining.
     */
    internal fun updateFrom(file: FarpointeNeonFile): CardModel {
        this.fileId = file.fileId
        // Replaces the key set by setPendingCard with the file's key as is.
        this.registrationKey = file.macRegistrationKey
        this.lastUpdated = Date()

        // Images are replaced only when present, so a missing image keeps the earlier bitmap.
        file.metadata.frontImage?.let {
            this.frontBitmap = BitmapUtils.createBitmap(it)
        }
        file.metadata.backImage?.let {
            this.backBitmap = BitmapUtils.createBitmap(it)
        }
        when(file.state) {
            NeonFileState.DEPLOYED -> {
                this.status = Status.ACTIVE
                // Set by the first update of a DEPLOYED file only.
                this.registeredDate = this.registeredDate ?: Date()
            }
            NeonFileState.REJECTED -> {
                this.status = Status.REJECTED
            }
            else -> {
            }
        }

        return this
    }

}
