/*
 * Reader event for refused access, built from an error message string.
 */
package com.obrador.conekt.system.data.message

class AccessDenied(errorMessage: String) : ReaderEvent()
