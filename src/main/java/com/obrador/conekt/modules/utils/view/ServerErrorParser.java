/*
 * Maps a numeric server error code to a localized dialog title and message once, in the
 * constructor; the getters return those fixed strings. Unknown codes are logged and fall back to
 * the generic error texts.
 */
package com.obrador.conekt.modules.utils.view;

import android.content.Context;
import android.util.Log;

import com.sollavia.keyscan.R;

public class ServerErrorParser {

    private final String formattedTitle;
    private final String formattedMessage;

    /**
     * Passing this code selects the no-connectivity message instead of the generic one.
     */
    public static final int ERROR_CODE_NO_CONNECTION = 14724;

    public ServerErrorParser(Context context, int errorShortCode, String errorMessage, String alternatePhoneNumber) {

        switch (errorShortCode) {
            // These two codes share the same title and message pair.
            case 49010:
            case 49200:
                formattedTitle = context.getString(R.string.error_invalid_ekey_title);
                formattedMessage = context.getString(R.string.error_invalid_ekey_message);
                break;
            case ERROR_CODE_NO_CONNECTION:
                formattedTitle = context.getString(R.string.error_default_title);
                formattedMessage = context.getString(R.string.error_no_connectivity);
                break;
            case 69300:
                formattedTitle = context.getString(R.string.error_sms_title);
                // Only this branch uses alternatePhoneNumber, which is inserted into the SMS
                // message's format placeholder.
                formattedMessage = String.format(context.getString(R.string.error_sms_message), alternatePhoneNumber);
                break;
            default:
                Log.e("ServerError code", "Error code: " + errorShortCode);
                formattedTitle = context.getString(R.string.error_default_title);
                formattedMessage = context.getString(R.string.error_default_message);
                break;
        }
    }

    public String getFormattedTitle() {
        return formattedTitle;
    }

    public String getFormattedMessage() {
        return formattedMessage;
    }
}
