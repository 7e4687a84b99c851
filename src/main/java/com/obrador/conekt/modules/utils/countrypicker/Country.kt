package com.obrador.conekt.modules.utils.countrypicker

/**
 * A country by its ISO 3166 alpha-2 code and English name.
 */
data class Country(val code: String, val name: String)
