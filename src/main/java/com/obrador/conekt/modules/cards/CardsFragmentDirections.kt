/*
 * Provides the navigation action from the cards fragment to the code scanner fragment as a
 * NavDirections value with no arguments.
 */
package com.obrador.conekt.modules.cards

import androidx.navigation.ActionOnlyNavDirections
import androidx.navigation.NavDirections
import com.sollavia.keyscan.R

class CardsFragmentDirections private constructor() {
    companion object {
        fun actionCardsFragmentToCodeScannerFragment(): NavDirections = ActionOnlyNavDirections(R.id
                .action_cardsFragment_to_codeScannerFragment)
    }
}
