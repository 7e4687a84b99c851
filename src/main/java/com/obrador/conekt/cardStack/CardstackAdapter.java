/*
 * Lists the QR, paste and manual add methods; the default is MANUAL.
 */
package com.obrador.conekt.cardStack;

public class CardstackAdapter {
    public enum AddMethod {QR,PASTE,MANUAL}
    private AddMethod addMethod = AddMethod.MANUAL;
}
