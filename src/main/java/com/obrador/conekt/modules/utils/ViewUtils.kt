/*
 * Gathers view helpers as extension functions. The fragment URL helper hands off to the activity
 * one, which opens valid URLs in a Custom Tab. The alert and palette helpers preset dialog
 * builders, and the text helper makes the first match of a substring clickable. The country helper
 * reads a dialing prefix from a string resource found by name.
 */
package com.obrador.conekt.modules.utils

import android.app.Activity
import android.content.Context
import android.content.DialogInterface
import android.net.Uri
import android.text.Spannable
import android.text.method.LinkMovementMethod
import android.text.style.ClickableSpan
import android.text.style.UnderlineSpan
import android.view.View
import android.view.inputmethod.InputMethodManager
import android.webkit.URLUtil
import android.widget.TextView

import androidx.appcompat.app.AlertDialog
import androidx.browser.customtabs.CustomTabsIntent
import androidx.coordinatorlayout.widget.CoordinatorLayout
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment

import com.sollavia.keyscan.R
import com.google.android.material.snackbar.Snackbar
import com.obrador.conekt.modules.base.BaseActivity
import com.obrador.conekt.modules.utils.view.PaletteDialog

import java.util.Locale

/**
 * requireActivity throws if the fragment is not attached to an activity.
 */
fun Fragment.goToUrl(url: String): Unit = requireActivity().goToUrl(url)

fun Fragment.hideKeyboardForView(view: View) {
  // A null context means the fragment is detached, so nothing happens.
  context?.let {
    (it.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager)
        .hideSoftInputFromWindow(view.windowToken, 0)
  }
}

fun Activity.goToUrl(url: String) {
  // Invalid URLs are dropped silently and no intent is launched.
  if (URLUtil.isValidUrl(url)) {
    val builder = CustomTabsIntent.Builder()
    val customTabsIntent = builder
        .setToolbarColor(ContextCompat.getColor(this, android.R.color.transparent))
        .setShowTitle(true)
        .build()

    customTabsIntent.launchUrl(this, Uri.parse(url))
  }
}

fun BaseActivity.noInternetSnackbar(
    resId: Int, duration: Int): Snackbar? {
  // The return inside let leaves the function, so null is reached only when this layout has no
  // snackbar_layout view.
  findViewById<CoordinatorLayout>(R.id.snackbar_layout)?.let {
    val snackbarInternet = Snackbar.make(it, resId, duration)
    snackbarInternet.show()
    return snackbarInternet
  }

  // no snackbar was shown
  return null
}

fun Fragment.createAlertDialog(
    title: String,
    message: String,
    positiveButton: String? = null,
    negativeButton: String? = null,
    onPositiveClick: ((DialogInterface, Int) -> Unit)? = null,
    onNegativeClick: ((DialogInterface, Int) -> Unit)? = null) {
  val builder =
      AlertDialog.Builder(requireActivity(), R.style.AppCompatAlertDialogStyle)
  // Not cancelable, so the dialog closes only through its buttons.
  builder
      .setMessage(message)
      .setTitle(title)
      .setCancelable(false)
  // The positive button is always added, labelled generic_ok when no text is given.
  builder.setPositiveButton(
      positiveButton ?: builder.context.getString(R.string.generic_ok)) { dialog, which ->
    onPositiveClick?.invoke(dialog, which)
  }

  // Without negativeButton, onNegativeClick is never attached.
  negativeButton?.let {
    builder.setNegativeButton(it) { dialog, which -> onNegativeClick?.invoke(dialog, which) }
  }
  val alert = builder.create()
  alert.show()
}

fun TextView.addLinkInTextfield(linkText: String, callback: ClickableSpan) {
  // Only the first occurrence of linkText is used, and the end index is exclusive, e.g. start 4
  // and length 3 give end 7.
  val linkStartIndex = this.text.indexOf(linkText)
  val linkEndIndex = linkStartIndex + linkText.length

  val spannable = Spannable.Factory.getInstance().newSpannable(text)
  spannable.setSpan(callback, linkStartIndex, linkEndIndex, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
  spannable.setSpan(UnderlineSpan(), linkStartIndex, linkEndIndex, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
  text = spannable

  this.setLinkTextColor(this.resources.getColor(R.color.kaba_link_blue))
  // ClickableSpan receives taps only when the view uses LinkMovementMethod.
  this.movementMethod = LinkMovementMethod.getInstance()
  this.highlightColor = this.resources.getColor(android.R.color.transparent)
}

/**
 * Returns the dialing prefix (e.g. "+1") for the given 2-letter country code
 * (ISO 3166 alpha-2), looked up from the string resources.
 */
fun Context.prefixForCountry(countryCode: String): String {
  // The code is lowercased with Locale.ENGLISH so resource names like country_code_it do not shift
  // under locale casing rules such as Turkish.
  var ccString =
      "+" + getString(resources.getIdentifier("country_code_${countryCode.lowercase(Locale.ENGLISH)}", "string", packageName))
  // fix formatting
  if (ccString.length > 4) {
    // Inserts a space after the first digit, e.g. +1242 becomes +1 242, while prefixes of up to
    // four characters stay unchanged.
    ccString = java.lang.StringBuffer(ccString).insert(2, " ").toString()
  }
  return ccString
}

fun PaletteDialog.Builder.setup(startColor: Int? = null,
                                noColorListener: DialogInterface.OnClickListener,
                                colorListener: PaletteDialog.OnColorSelectedListener): PaletteDialog {
  setColors(R.array.colors_25)
  // A null startColor selects 0.
  if (startColor != null) {
    setSelectedColor(startColor)
  }
  else {
    setSelectedColor(0)
  }
  return setDismissOnColorSelected(true)
      .setFixedColumnCount(5)
      .setNeutralButtonText("No color")
      .setNegativeButtonText("Cancel")
      .setHasNoColorSelectable(true)
      .setOnNoColorListener(noColorListener)
      .setOnColorSelectedListener(colorListener)
      .build()

}
