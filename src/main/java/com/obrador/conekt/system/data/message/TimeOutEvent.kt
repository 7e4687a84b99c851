/*
 * Singleton reader event for a timeout, with no data and an empty message.
 */
package com.obrador.conekt.system.data.message

object TimeOutEvent: ReaderEvent()
