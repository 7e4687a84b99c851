/*
 * Builds non-cancelable alert dialogs in the app's style: a one-button message dialog, a one- or
 * two-button choice dialog, and a server error dialog. The error dialog gets its title and text
 * from ServerErrorParser and hands them to the choice dialog. Each method returns quietly when the
 * context is null, and then no listener is called. Every button dismisses the dialog before
 * calling the optional listener, and because the dialogs can't be cancelled, a button press is the
 * only way the code here closes them.
 */
package com.obrador.conekt.modules.utils.view;

import android.content.Context;

import androidx.appcompat.app.AlertDialog;

import com.sollavia.keyscan.R;

public class DialogCreator {

    public static void showMessageDialog(Context context, String title, String textMessage, final DialogInterface.OnDiagMessageListener listener) {
        if (context == null) {
            return;
        }
        AlertDialog.Builder builder;
        builder = new AlertDialog.Builder(context, R.style.AppCompatAlertDialogStyle);
        builder.setCancelable(false);
        builder.setMessage(textMessage)
                .setPositiveButton(context.getString(R.string.generic_ok), new android.content.DialogInterface.OnClickListener() {
                    public void onClick(android.content.DialogInterface dialog, int which) {
                        dialog.dismiss();
                        if (listener != null) {
                            listener.onConfirm();
                        }
                    }
                });
        // The title is optional here, whereas showChoiceDialog passes its title to setTitle
        // unconditionally.
        if (title != null) {
            builder.setTitle(title);
        }
        builder.show();
    }

    public static void showStatusErrorDialog(final Context context, final String optionalLandlinePhoneNumber,
                                             final String errorStringMessage, final int errorShortCode, final DialogInterface.OnDiagMessageListener listener) {

        if (context == null) {
            return;
        }

        // The parser chooses the title and message from the error code, and uses the phone number
        // only for its SMS case.
        ServerErrorParser parser = new ServerErrorParser(context, errorShortCode, errorStringMessage, optionalLandlinePhoneNumber);

        // A null right text leaves a single left button labelled OK. Both callbacks forward to
        // onConfirm, so the listener sees the same event whichever button fires.
        showChoiceDialog(context,
                parser.getFormattedTitle(),
                parser.getFormattedMessage(),
                context.getString(R.string.generic_ok),
                null,
                new DialogInterface.OnDiagChoiceListener() {
                    @Override
                    public void onButtonLeft() {
                        if (listener != null) {
                            listener.onConfirm();
                        }
                    }

                    @Override
                    public void onButtonRight() {
                        if (listener != null) {
                            listener.onConfirm();
                        }
                    }
                });
    }

    public static void showChoiceDialog(Context context, String title,
                                        String textMessage, String textLeft, String textRight, final DialogInterface.OnDiagChoiceListener listener) {
        if (context == null) {
            return;
        }

        AlertDialog.Builder builder = new AlertDialog.Builder(context, R.style.AppCompatAlertDialogStyle);
        builder.setCancelable(false);
        builder.setTitle(title);

        // The right text maps to the positive button and the left text to the negative one. A null
        // right text gives a one-button dialog, while the left button is always added.
        if (textRight != null) {
            builder.setPositiveButton(textRight, new android.content.DialogInterface.OnClickListener() {
                public void onClick(android.content.DialogInterface dialog, int which) {
                    dialog.dismiss();
                    if (listener != null) {
                        listener.onButtonRight();
                    }
                }
            });
        }

        builder.setNegativeButton(textLeft, new android.content.DialogInterface.OnClickListener() {
            public void onClick(android.content.DialogInterface dialog, int which) {
                dialog.dismiss();
                if (listener != null) {
                    listener.onButtonLeft();
                }
            }
        });

        // A null or empty message is skipped, so the dialog then shows only the title and the
        // buttons.
        if (textMessage != null && !textMessage.isEmpty()) {
            builder.setMessage(textMessage);
        }

        builder.show();
    }
}
