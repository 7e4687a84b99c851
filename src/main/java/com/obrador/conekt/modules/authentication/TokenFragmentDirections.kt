/*
 * Builds the navigation action from the token screen to the card activity; only the companion
 * factory creates it.
 */
package com.obrador.conekt.modules.authentication

import androidx.navigation.ActionOnlyNavDirections
import androidx.navigation.NavDirections
import com.sollavia.keyscan.R

class TokenFragmentDirections private constructor() {
  companion object {
    fun tokenFragmentToCardActivity(): NavDirections = ActionOnlyNavDirections(R.id.tokenFragmentToCardActivity)
  }
}
