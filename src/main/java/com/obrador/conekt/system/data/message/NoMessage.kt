/*
 * Another message with no overrides, so both ids stay null and the description is empty.
 */
package com.obrador.conekt.system.data.message

class NoMessage : ConektMessage() {
}
