/*
 * Runs the phone-number login screen, where the user picks a country, edits the dialing prefix,
 * enters a number and accepts the privacy terms. Every input change, plus each network status
 * update, calls enableRegister, which enables the register button only when consent is given, a
 * country is set and the digits pass a length check. setCountry fills the name, flag and prefix,
 * and tags the prefix field so its watcher ignores that programmatic edit. Tapping register sends
 * prefix plus number through the view model, handles one result, then opens the token screen or
 * shows an error dialog.
 */
package com.obrador.conekt.modules.authentication

import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.View
import androidx.fragment.app.Fragment
import androidx.fragment.app.viewModels
import androidx.navigation.fragment.findNavController
import com.sollavia.keyscan.R
import com.sollavia.keyscan.databinding.FragmentLoginBinding
import com.sollavia.ui.extensions.FragmentViewBindingDelegate
import com.obrador.conekt.modules.base.BaseActivity
import android.text.style.ClickableSpan
import com.obrador.conekt.modules.utils.addLinkInTextfield
import com.obrador.conekt.modules.utils.countrypicker.Country
import com.obrador.conekt.modules.utils.countrypicker.CountryPicker
import com.obrador.conekt.modules.utils.countrypicker.CountryPickerListener
import com.obrador.conekt.modules.utils.goToUrl
import com.obrador.conekt.modules.utils.observeOnce
import com.obrador.conekt.modules.utils.prefixForCountry
import com.obrador.conekt.modules.utils.view.DialogCreator
import com.obrador.conekt.modules.utils.view.KabaProgressDialog
import com.obrador.conekt.modules.viewmodels.RegistrationViewModel
import java.util.Locale

class LoginFragment : Fragment(R.layout.fragment_login) {
    private val binding by FragmentViewBindingDelegate(this, FragmentLoginBinding::class.java)

    var mCountryPicker: CountryPicker? = null
    private var isPrivacyChecked: Boolean = false
    private var selectedCountry: Country? = null

    /**
     * Tag value that marks the prefix field while setCountry writes to it, so the prefix watcher
     * returns without reformatting.
     */
    private val TAG_SKIP_ONCHANGE = 1

    private var mProgressDialog: KabaProgressDialog? = null

    private val registrationViewModel: RegistrationViewModel by viewModels()

    var phoneNumber: String = ""

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // The picker is held in a field, so it is created only once per fragment instance even if
        // the view is rebuilt.
        if(mCountryPicker == null) {
            mCountryPicker = CountryPicker.newInstance(requireContext(), getString(R.string.select_country))
        }
        mProgressDialog = KabaProgressDialog(requireContext())

        // No Internet Connection on Start then Wait for Connection
        (activity as? BaseActivity)?.networkViewModel?.isConnected()?.observe(viewLifecycleOwner){
            // On reconnect the button goes through enableRegister, so the other input conditions
            // still apply.
            if (it.active) enableRegister() else binding.btnRegister.isEnabled = false
        }

        // The device locale's country code, for example "ES", picks the starting country if the
        // picker recognises it.
        val sCountry = resources.configuration.locale.country
        mCountryPicker?.getCountryWithCode(sCountry)?.let {
            setCountry(it)
        }

        binding.checkLogin.run {

            val link = getString(R.string.activity_login_privacy_title)
            // Make the privacy title in the checkbox text open the privacy policy
            addLinkInTextfield(link, object : ClickableSpan() {
                override fun onClick(widget: View) {
                    val url = getString(R.string.privacy_policy_url)
                    this@LoginFragment.goToUrl(url)
                }
            })

            setOnCheckedChangeListener { _, isChecked ->
                isPrivacyChecked = isChecked
                enableRegister()
            }
        }

        binding.countryPicker.setOnClickListener {
            fragmentManager?.let { fm ->
                mCountryPicker?.show(fm, "COUNTRY_PICKER")

                mCountryPicker?.setListener(object : CountryPickerListener {
                    override fun onSelectCountry(country: Country) {
                        setCountry(country)
                        mCountryPicker?.dismiss()
                        enableRegister()
                    }
                })
            }
        }

        binding.phoneNumberPrefix.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {

            }

            override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {

            }

            override fun afterTextChanged(s: Editable) {
                // Edits made by setCountry end here, so they do not re-run the formatting and
                // country lookup.
                if (binding.phoneNumberPrefix.tag == TAG_SKIP_ONCHANGE) {
                    return
                }
                // Handle number without leading +
                if ((s.toString().length) > 2 && s.toString()[1] == '1' &&
                    s.toString()[2] != ' '
                ) {
                    // For example "+1234" becomes "+1 234", because the character after "+1" is
                    // not a space.
                    s.insert(2, " ")
                } else if (s.toString().length == 3 && s.toString()[2] == ' ') {
                    // A lone "+1 " loses its trailing space and becomes "+1".
                    s.delete(2, 3)
                } else if (s.toString().isEmpty() || (s.toString().isNotEmpty() && s.toString()[0] != '+')) {
                    // An empty field becomes "+" and "34" becomes "+34", so the text always starts
                    // with a plus sign.
                    s.insert(0, "+")
                }

                // Only digits remain for the lookup, so "+1 234" becomes "1234".
                val prefix = s.toString().replace("[ +]".toRegex(), "")
                mCountryPicker?.getCountryWithPrefix(prefix)?.let { country ->
                    val cursorPos = binding.phoneNumberPrefix.selectionStart
                    setCountry(country)
                    binding.phoneNumberPrefix.setSelection(cursorPos)
                }
                enableRegister()
            }

        })
        binding.phoneNumber.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {}

            override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {}

            override fun afterTextChanged(s: Editable) {
                phoneNumber = if (s.toString().isNotEmpty()) {
                    s.toString()
                } else {
                    ""
                }
                enableRegister()
            }
        })
        binding.btnRegister.setOnClickListener { btn ->
            btn.isEnabled = false
            val countryCode = binding.phoneNumberPrefix.text.toString()
            // The prefix is sent as shown, with its plus sign, so "+34" and "612345678" give
            // "+34612345678".
            val fullPhoneNumber = "$countryCode$phoneNumber"
            mProgressDialog = mProgressDialog?.showProgress()
            // observeOnce handles a single emitted result for this request.
            registrationViewModel.registerPhoneNumber(fullPhoneNumber, binding.shareUsage.isChecked).observeOnce(viewLifecycleOwner) {
                mProgressDialog?.dismiss()
                if(it.isSuccessful) {
                    findNavController().navigate(R.id.loginFragmentToTokenFragment)
                } else {
                    it.error?.let { error ->
                        DialogCreator.showStatusErrorDialog(
                            requireContext(),
                            phoneNumber,
                            error.errorDescription,
                            error.errorCode,
                            null
                        )
                    }
                }
                btn.isEnabled = true
            }

        }
    }

    internal fun setCountry(country: Country) {
        binding.editCountry.setText(country.name)
        // Finds the flag drawable by name, for example "flag_es" for code "ES".
        binding.imageCountryFlag.setImageResource(resources.getIdentifier("flag_${country.code.lowercase(Locale.ENGLISH)}", "drawable", activity?.packageName))
        binding.phoneNumberPrefix.tag = TAG_SKIP_ONCHANGE
        binding.phoneNumberPrefix.setText(
            requireContext().prefixForCountry(
                country.code
            )
        )
        // Clears the skip tag so that later user edits are formatted again.
        binding.phoneNumberPrefix.tag = 0
        selectedCountry = country
    }
    internal fun enableRegister() {
        binding.apply {
            val prefix = phoneNumberPrefix.text.toString().replace("[ +]".toRegex(), "")
            val phoneNumberString = "$prefix${this@LoginFragment.phoneNumber}"
            // With prefix "34" and number "612345", the combined "34612345" has 8 characters and
            // passes the length check.
            btnRegister.isEnabled = isPrivacyChecked && selectedCountry != null && isNumberValid(phoneNumberString)
        }

    }

    private fun isNumberValid(phoneNumber: String?): Boolean {
        // Only the length is checked, 8 to 15 characters including the prefix digits. The
        // characters themselves are not checked.
        return phoneNumber != null && phoneNumber.length >= 8 && phoneNumber.length <= 15 // ccc + pn
    }


}
