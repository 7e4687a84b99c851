package com.obrador.conekt.modules.utils.countrypicker

/**
 * Triggered when the user selects a country.
 */
interface CountryPickerListener {
    /**
     * @param country Country the selected country.
     */
    fun onSelectCountry(country: Country)
}
