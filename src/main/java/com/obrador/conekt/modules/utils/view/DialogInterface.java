/*
 * Callbacks fired by DialogCreator: confirm for message dialogs, left and right presses for choice
 * dialogs.
 */
package com.obrador.conekt.modules.utils.view;

public interface DialogInterface {
    interface OnDiagMessageListener {
        void onConfirm();
    }

    interface OnDiagChoiceListener {
        void onButtonLeft();
        void onButtonRight();
    }
}
