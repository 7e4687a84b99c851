/*
 * A dialog fragment that lists countries for picking by name and looks countries up by ISO code or
 * dialling code. newInstance reads a dialling-code string resource for each ISO country and keeps
 * only the countries that have one. It fills allCountries and dialCodes once. onCreateView then
 * copies allCountries into selectedCountries, the list the adapter shows. The search box narrows
 * selectedCountries in place, and a tap passes the tapped entry to the listener.
 */
package com.obrador.conekt.modules.utils.countrypicker

import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.core.widget.doAfterTextChanged
import androidx.fragment.app.DialogFragment
import com.sollavia.keyscan.databinding.DialogCountryPickerBinding
import java.util.Locale

/**
 * A searchable list of the countries that have a country_code_<cc> string. The list is built in
 * newInstance, so the lookups work before the dialog is shown.
 */
class CountryPicker : DialogFragment() {
    /**
     * Nullable, so a tap made before setListener is called is dropped.
     */
    private var listener: CountryPickerListener? = null
    /**
     * Kept only in fields, not in the arguments Bundle. A picker that the system rebuilds through
     * the empty constructor therefore starts with this list empty.
     */
    private val allCountries = ArrayList<Country>()
    /**
     * Maps each upper-case ISO code, e.g. "CH", to the text of its country_code_ch resource.
     */
    private val dialCodes = HashMap<String, String>()
    /**
     * The same list instance that the adapter holds, so it is changed in place and the adapter is
     * then notified.
     */
    private val selectedCountries = ArrayList<Country>()

    companion object {
        private const val DIALOG_TITLE = "dialogTitle"

        fun newInstance(context: Context, title: String): CountryPicker {
            val picker = CountryPicker()
            picker.arguments = Bundle().apply { putString(DIALOG_TITLE, title) }
            for (code in Locale.getISOCountries()) {
                // getIdentifier returns 0 when no such resource exists. Locale.ENGLISH keeps the
                // lower-casing free of device-locale rules such as the Turkish dotless i.
                val resId = context.resources.getIdentifier(
                    "country_code_${code.lowercase(Locale.ENGLISH)}", "string", context.packageName)
                if (resId != 0) {
                    picker.allCountries.add(Country(code, Locale("", code).getDisplayCountry(Locale.ENGLISH)))
                    picker.dialCodes[code] = context.getString(resId)
                }
            }
            // The sort makes the find calls below return the first match by name, for example when
            // several countries share one dialling code.
            picker.allCountries.sortBy { it.name }
            return picker
        }
    }

    fun setListener(listener: CountryPickerListener) {
        this.listener = listener
    }

    fun getCountryWithCode(code: String): Country? =
        allCountries.find { it.code.equals(code, ignoreCase = true) }

    /**
     * The first country, by name, whose dialling code equals the given digits, e.g. "41".
     */
    fun getCountryWithPrefix(prefix: String): Country? =
        allCountries.find { dialCodes[it.code] == prefix }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val binding = DialogCountryPickerBinding.inflate(inflater, container, false)
        dialog?.setTitle(arguments?.getString(DIALOG_TITLE))

        // Reset on each view creation, so a search text from an earlier view no longer applies.
        selectedCountries.clear()
        selectedCountries.addAll(allCountries)
        val adapter = CountryListAdapter(requireContext(), selectedCountries)
        binding.countryPickerListview.adapter = adapter
        // position indexes selectedCountries, which is the adapter's own list, so it stays in step
        // after filtering.
        binding.countryPickerListview.setOnItemClickListener { _, _, position, _ ->
            listener?.onSelectCountry(selectedCountries[position])
        }
        binding.countryPickerSearch.doAfterTextChanged { text ->
            selectedCountries.clear()
            // Case-insensitive substring match. "land" keeps "Switzerland", and an empty text
            // keeps every country.
            allCountries.filterTo(selectedCountries) { it.name.contains(text.toString(), ignoreCase = true) }
            adapter.notifyDataSetChanged()
        }
        return binding.root
    }
}
