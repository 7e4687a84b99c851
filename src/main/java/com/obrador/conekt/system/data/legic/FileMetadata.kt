/*
 * Builds a read-only snapshot of a NeonFile's metadata for one device type. Site and device IDs
 * are copied from whatever the FileIdHandler has already parsed. Registration key, images and CSN
 * are each read under a current key first, then under a migration key when the first read gives
 * null or empty. lastUpdated is parsed from a timestamp string.
 */
package com.obrador.conekt.system.data.legic

import com.legic.mobile.sdk.api.types.NeonFile
import com.legic.mobile.sdk.api.types.NeonFileState
import java.text.ParseException
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import timber.log.Timber

/*********************************************************************
 * FileMetadata contains the relevant metadata values that match with a NeonFile
 ************************************************************************/
internal class FileMetadata(neonFile: NeonFile,
                            internal val deviceType: DeviceEngaged.DeviceType,
                            fileIdHandler: FileIdHandler) {
    internal val fileId: ByteArray? = neonFile.fileId
    val fileState: NeonFileState = neonFile.fileState

    var siteId: String? = null
        private set
    var deviceId: String? = null
        private set
    var registrationKey: String? = null
        private set
    var frontImage: String? = null
        private set
    var backImage: String? = null
        private set
    var csn: String? = null
        private set
    var lastUpdated: Date? = null
        private set

    /**
     * The quotes make T and Z plain literals, so the trailing Z sets no zone and the time is read
     * in the device's default zone.
     */
    private val stringToDateFormat = SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'", Locale.CANADA)

    init {
        // With a null file ID both IDs stay null even if the handler holds values; with an ID, a
        // key missing from the handler map also yields null.
        if (neonFile.fileId != null) {
            siteId = fileIdHandler.fileIdValues[FileIdHandler.Keys.SITE_ID]
            deviceId = fileIdHandler.fileIdValues[FileIdHandler.Keys.DEVICE_ID]
        } else {
            siteId = null
            deviceId = null
        }

        // Without metadata every field below stays null, lastUpdated included, so the current-time
        // fallback in parseLastUpdated only applies when metadata exists.
        if (neonFile.metaData != null && neonFile.metaData.isNotEmpty()) {
            registrationKey = neonFile.getMetaDataStringValue(MetadataKeys.METADATA_REG_KEY)
            if (registrationKey.isNullOrEmpty()) {
                registrationKey = neonFile.getMetaDataStringValue(MetadataKeys.METADATA_REG_KEY_MIGRATION)
            }

            // The current image keys are read as Base64 binary, while the migration keys are read
            // as plain strings; both are stored as String.
            frontImage = neonFile.getMetaDataBase64BinaryValue(MetadataKeys.METADATA_MAC_FRONT_IMAGE)
            if (frontImage.isNullOrEmpty()) {
                frontImage = neonFile.getMetaDataStringValue(MetadataKeys.METADATA_MAC_FRONT_IMAGE_MIGRATION)
            }

            backImage = neonFile.getMetaDataBase64BinaryValue(MetadataKeys.METADATA_MAC_BACK_IMAGE)
            if (backImage.isNullOrEmpty()) {
                backImage = neonFile.getMetaDataStringValue(MetadataKeys.METADATA_MAC_BACK_IMAGE_MIGRATION)
            }

            csn = neonFile.getMetaDataStringValue(MetadataKeys.METADATA_CSN)
            if (csn.isNullOrEmpty()) {
                csn = neonFile.getMetaDataStringValue(MetadataKeys.METADATA_CSN_MIGRATION)
            }

            lastUpdated = parseLastUpdated(neonFile)
        }
    }


    /**
     * Returns the current time when the stored value is missing, empty or fails to parse.
     */
    private fun parseLastUpdated(neonFile: NeonFile): Date {
        val strLastUpdated = neonFile.getMetaDataStringValue(MetadataKeys.METADATA_LAST_UPDATED)
        if (!strLastUpdated.isNullOrEmpty()) {
            try {
                return stringToDateFormat.parse(strLastUpdated)
            } catch (e: ParseException) {
                // Parse errors are only logged, then control falls through to the current-time
                // return below.
                Timber.e("ParseException$e")
            } catch (e: Exception) {
                Timber.e("Exception$e")
            }
        }
        return Date()
    }
}
