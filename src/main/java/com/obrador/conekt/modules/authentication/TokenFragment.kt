/*
 * Runs the screen where the user types a six-digit registration token and submits it. A text
 * watcher keeps the input shaped as two groups of three digits and enables the submit button only
 * at full length. The click handler strips spaces, checks the digits and shows a progress dialog.
 * It then observes the view model's confirmation result once. Success navigates on and finishes
 * the activity, while an error shows a status dialog; either way the button is re-enabled.
 */
package com.obrador.conekt.modules.authentication

import android.content.Context
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.KeyEvent
import android.view.View
import android.view.inputmethod.InputMethodManager
import androidx.fragment.app.Fragment
import androidx.fragment.app.viewModels
import androidx.navigation.fragment.findNavController
import com.sollavia.keyscan.R
import com.sollavia.keyscan.databinding.FragmentTokenBinding
import com.sollavia.ui.extensions.FragmentViewBindingDelegate
import com.obrador.conekt.modules.utils.observeOnce
import com.obrador.conekt.modules.utils.view.DialogCreator
import com.obrador.conekt.modules.utils.view.KabaProgressDialog
import com.obrador.conekt.modules.viewmodels.RegistrationViewModel

class TokenFragment : Fragment(R.layout.fragment_token) {

    private val binding: FragmentTokenBinding by FragmentViewBindingDelegate(this, FragmentTokenBinding::class.java)
    private val registrationViewModel: RegistrationViewModel by viewModels()

    /**
     * Created when the view is made, then replaced by whatever showProgress returns when a token
     * is submitted.
     */
    private var mProgressDialog: KabaProgressDialog? = null

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        mProgressDialog = KabaProgressDialog(requireContext())

        // The label shows the phone number held by the view model, and tapping it goes back.
        binding.tokenBack.text = getString(
            R.string.edit_your_number_with_phone,
            registrationViewModel.getPhoneNumber()
        )
        binding.tokenBack.setOnClickListener { requireActivity().onBackPressed() }

        binding.editToken.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {}
            override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {}
            // Example: typing "1234" has '4' at index 3, so a space is inserted giving "123 4".
            // Deleting back to "123 " (length 4, space at index 3) removes the space, leaving
            // "123". The insert and delete edit the same Editable, so this method runs again on
            // the new text, and by then neither branch applies.
            override fun afterTextChanged(s: Editable) {
                // Keeps the token formatted as "123 456"
                if (s.toString().length > 3
                    && s.toString()[3] != ' '
                ) {
                    s.insert(3, " ")
                } else if (s.toString().length == 4
                    && s.toString()[3] == ' '
                ) {
                    s.delete(3, 4)
                }
                // Seven characters is exactly the formatted form "123 456".
                binding.enrollToken.isEnabled = s.toString().length == 7
            }
        })

        // Any editor action hides the cursor, but the keyboard is hidden only when the action
        // carries a hardware Enter key event. Soft keyboard actions can arrive with a null event.
        binding.editToken.setOnEditorActionListener { view, _, event ->
            view.isCursorVisible = false
            if (event != null && event.keyCode == KeyEvent.KEYCODE_ENTER) {
                val inputManager = requireActivity().getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager?
                inputManager?.hideSoftInputFromWindow(
                    view.applicationWindowToken,
                    InputMethodManager.HIDE_NOT_ALWAYS
                )
            }
            // The action is not consumed, so the default handling still runs
            false
        }

        binding.enrollToken.setOnClickListener {
            // Disabled at once so that repeated taps do not send the token twice while a request
            // is pending.
            it.isEnabled = false
            // Removes every whitespace character, so "123 456" becomes "123456".
            val token = binding.editToken.text.toString().replace("\\s".toRegex(), "")
            if (isTokenValid(token)) {
                mProgressDialog = mProgressDialog?.showProgress()
                registrationViewModel.confirmRegistration(token)
                    .observeOnce(viewLifecycleOwner) { registrationResult ->
                        mProgressDialog?.dismiss()

                        if (registrationResult.isSuccessful) {
                            findNavController().navigate(R.id.tokenFragmentToCardActivity)
                            requireActivity().finish()
                        } else {
                            // If the failed result has no error, no dialog is shown.
                            registrationResult.error?.let { error ->
                                DialogCreator.showStatusErrorDialog(
                                    requireContext(),
                                    registrationViewModel.getPhoneNumber(),
                                    error.errorDescription,
                                    error.errorCode,
                                    null
                                )
                            }
                        }

                        it.isEnabled = true
                    }

            } else {
                DialogCreator.showMessageDialog(
                    requireContext(),
                    getString(R.string.activity_login_incorrect_credentials_title),
                    getString(R.string.activity_login_incorrect_credentials_message),
                    null
                )
            }
        }
    }

    /**
     * Both a null token and any string other than exactly six ASCII digits give false, because
     * matches must cover the whole string.
     */
    private fun isTokenValid(token: String?) = token?.matches("[0-9]{6}".toRegex()) == true
}
