/*
 * File event with no overrides, so sdkStatus and file both remain null.
 */
package com.obrador.conekt.system.data.message

class None : FileEvent() {
}
