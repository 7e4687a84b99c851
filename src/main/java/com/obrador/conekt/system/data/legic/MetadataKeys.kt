/*
 * Key names that FileMetadata reads. Each field has a current key and a migration key that is
 * checked when the current one gives nothing. lastUpdated has a single key, and AVAILABLE_PREFIX
 * is not one of the keys read.
 */
package com.obrador.conekt.system.data.legic

////////////////////////////////////////////////////////////
// Metadata Keys
////////////////////////////////////////////////////////////
object MetadataKeys {
    const val METADATA_LAST_UPDATED = "lastUpdated"

    //Migration keys
    const val METADATA_CSN_MIGRATION = "csn"
    const val METADATA_REG_KEY_MIGRATION = "macregistrationkey"
    const val METADATA_MAC_FRONT_IMAGE_MIGRATION = "macfrontimage"
    const val METADATA_MAC_BACK_IMAGE_MIGRATION = "macbackimage"

    //Conekt File metadata keys
    const val AVAILABLE_PREFIX = "reqMAC"
    const val METADATA_REG_KEY = "MACRegistrationKey"
    const val METADATA_MAC_FRONT_IMAGE = "MAC_FrontImage"
    const val METADATA_MAC_BACK_IMAGE = "MAC_BackImage"
    const val METADATA_CSN = "CSN"
}
