/*
 * Describes the engaged device by type and name, with a card that can be attached after
 * construction.
 */
package com.obrador.conekt.system.data.legic

import com.obrador.conekt.system.data.CardModel

data class DeviceEngaged(
    val deviceType: DeviceType,
    val deviceName: String? = "N/A"
) {
    var card: CardModel? = null

    enum class DeviceType {
        Farpointe, None
    }
}
