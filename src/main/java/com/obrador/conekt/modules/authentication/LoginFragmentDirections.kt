/*
 * Gives a NavDirections for the login-to-token action, built only through the companion, because
 * the constructor is private.
 */
package com.obrador.conekt.modules.authentication

import androidx.navigation.ActionOnlyNavDirections
import androidx.navigation.NavDirections
import com.sollavia.keyscan.R

class LoginFragmentDirections private constructor() {
  companion object {
    fun loginFragmentToTokenFragment(): NavDirections =
        ActionOnlyNavDirections(R.id.loginFragmentToTokenFragment)
  }
}
