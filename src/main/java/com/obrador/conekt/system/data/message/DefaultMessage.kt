/*
 * Message with no overrides, so both resource ids stay null and the description is empty.
 */
package com.obrador.conekt.system.data.message

class DefaultMessage : ConektMessage() {
}
