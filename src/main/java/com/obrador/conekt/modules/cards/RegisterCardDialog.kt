/*
 * Collects a card registration code typed or pasted into four fields and reports the result to an
 * optional listener. The fields can be prefilled from a given code. Cancel and QR buttons dismiss
 * the dialog and tell the listener. Submit joins the four fields, upper-cases the result, picks
 * how the card was added, passes both to the listener and then dismisses.
 */
package com.obrador.conekt.modules.cards

import android.app.Dialog
import android.os.Bundle
import android.text.InputFilter
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.DialogFragment
import com.sollavia.keyscan.R
import com.sollavia.keyscan.databinding.DialogAddCardBinding
import com.obrador.conekt.modules.utils.hideKeyboardForView
import com.obrador.conekt.modules.utils.view.PasteUtilities
import com.obrador.conekt.system.data.CardModel
import java.util.Locale

class RegisterCardDialog(
    var listener: OnCardRegistrationListener? = null,
    var registrationCode: String = "",
    var addMethod: CardModel.AddMethod
) : DialogFragment() {

    /**
     * Framework recreation uses this constructor, so a restored dialog starts with no listener, an
     * empty code and the MANUAL method.
     */
    constructor() : this(null, "", CardModel.AddMethod.MANUAL)

    private lateinit var binding: DialogAddCardBinding

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        binding = DialogAddCardBinding.inflate(inflater, container, false)
        return binding.root
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        return Dialog(requireActivity(), R.style.AppCompatAlertDialogStyle)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // Each part holds at most four characters, so the joined code is at most sixteen.
        val filters = arrayOf(InputFilter.LengthFilter(4))
        val editTexts = arrayListOf(binding.part1, binding.part2, binding.part3, binding.part4)
        editTexts.forEach { it.filters = filters }
        PasteUtilities.setChangeTextEditFocus(editTexts, context, binding.submitBtn)
        binding.part1.requestFocus()

        // Prefill any [registrationCode] submitted if any
        PasteUtilities.setPastedValue(registrationCode, editTexts)

        binding.cancelBtn.setOnClickListener {
            hideKeyboardForView(view)
            dismiss()
            listener?.onCancel()
        }

        binding.qrCodeBtn.setOnClickListener {
            hideKeyboardForView(view)
            dismiss()
            listener?.onQRScanRequest()
        }

        binding.submitBtn.setOnClickListener {
            // The joined code replaces any prefilled value kept in this field.
            registrationCode = binding.part1.text.toString()
            registrationCode += binding.part2.text
            registrationCode += binding.part3.text
            registrationCode += binding.part4.text

            // The method becomes PASTE only when every part is flagged as pasted and the dialog
            // was not opened for QR. MANUAL with all four pasted gives PASTE, while QR always
            // stays QR.
            val isAllTextPasted = binding.part1.paste && binding.part2.paste && binding.part3.paste && binding.part4.paste
            if (CardModel.AddMethod.QR != addMethod && isAllTextPasted)
                addMethod = CardModel.AddMethod.PASTE

            // A fixed locale keeps upper-casing the same on every device, whatever its language
            // settings.
            registrationCode = registrationCode.toUpperCase(Locale.ENGLISH)

            listener?.onCardSubmission(registrationCode, addMethod)
            hideKeyboardForView(view)
            dismiss()
        }
    }

    override fun onDetach() {
        super.onDetach()
        // Once detached, the dialog stops sending callbacks to the listener.
        listener = null
    }

    override fun onStart() {
        super.onStart()
        // Only the dialog's buttons close it, not a tap outside.
        dialog?.setCanceledOnTouchOutside(false)
    }

    interface OnCardRegistrationListener {
        fun onCardSubmission(registrationCode: String, addMethod: CardModel.AddMethod)
        fun onQRScanRequest()
        fun onCancel()
    }
}
