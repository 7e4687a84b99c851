package com.obrador.conekt.system.data.message

/**
 * Singleton reader event signalling granted access; it carries no extra data.
 */
object AccessGranted : ReaderEvent()
