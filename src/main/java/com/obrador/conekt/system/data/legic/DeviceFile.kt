/*
 * Base for files read from the LEGIC SDK, holding their metadata, classification and site id. The
 * state and transient checks read metadata, which must be set before either is used or they throw.
 */
package com.obrador.conekt.system.data.legic

import com.legic.mobile.sdk.api.types.NeonFileState

sealed class DeviceFile {
    internal lateinit var metadata: FileMetadata
    var type: FileType = FileType.Unknown
    var deviceType: DeviceEngaged.DeviceType = DeviceEngaged.DeviceType.None
    var provider: Provider = Provider.None
    var siteId : String? = null
        protected set

    enum class Provider {
        Farpointe, None
    }

    enum class FileType {
        Access, Unknown
    }

    /**
     * True while the file is in any state other than DEPLOYED, REMOVED or REJECTED.
     */
    fun isInTransientState(): Boolean =
        metadata.fileState != NeonFileState.DEPLOYED && metadata.fileState != NeonFileState.REMOVED && metadata.fileState != NeonFileState.REJECTED

    val state: NeonFileState get() = metadata.fileState
}
