package com.obrador.conekt.modules.utils.view;

import android.content.ClipboardManager;
import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.widget.Button;

import java.util.ArrayList;
import java.util.List;

public class PasteUtilities {

    /**
     * Links the given {@link MonitoringEditText} fields so that focus moves between them and clipboard
     * values can be pasted into them. The submit button is enabled once every field is filled.
     *
     * @param textParts               a list of {@link MonitoringEditText} which will be linked
     * @param context app or activity context
     * @param submit  {@link Button} which will be marked as enabled
     */
    public static void setChangeTextEditFocus(final List<MonitoringEditText> textParts, final Context context, final Button submit) {
        ClipboardManager clipMan = (ClipboardManager) context
                .getSystemService(Context.CLIPBOARD_SERVICE);
        // The position in the list is the field's index, which decides where focus moves forward
        // and back.
        Integer index = 0;

        for (MonitoringEditText usedField : textParts) {
            setTextWatcher(index, usedField, textParts, clipMan, submit);
            index++;
        }
    }

    /**
     * Listener which starts the auto forward function for the text fields
     * It also tries to fetch the clipboard values which has to be pasted previously into the view
     *
     * @param index      identifier
     * @param usedField  the field being watched
     * @param textParts  a list of the linked {@link MonitoringEditText}
     * @param clipMan    clipboard the pasted value is read from
     * @param submit     {@link Button} which will be marked as enabled
     */
    private static void setTextWatcher(final Integer index, final MonitoringEditText usedField, final List<MonitoringEditText> textParts,
                                       final ClipboardManager clipMan, final Button submit) {


        usedField.addTextChangedListener(new TextWatcher() {

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                // The paste flag is read before the pasted text lands. It is cleared first so the
                // clipboard is applied once per paste.
                if (usedField.getPaste()) {
                    usedField.setPaste(false);
                    String clipValue = clipMan.getText().toString();
                    setPastedValue(clipValue, textParts);
                }
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // A field that reaches 4 characters passes focus to the next field, and the last
                // field passes it to the submit button.
                if (s.length() == 4 && usedField.isFocused()) {
                    usedField.clearFocus();
                    if (index < textParts.size() - 1) {
                        textParts.get(index + 1).requestFocus();
                    } else {
                        submit.requestFocus();
                    }
                }

                // Deleting the last character of any field but the first moves focus back to the
                // previous field.
                if (index > 0 && usedField.length() == 0 && before > 0) {
                    usedField.clearFocus();

                    textParts.get(index - 1).requestFocus();
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

                // Submit is enabled only when every non-null field holds at least 4 characters. An
                // empty list leaves it enabled.
                boolean isEnabled = true;
                for (MonitoringEditText field : textParts) {
                    if (field != null) {
                        if (field.getText().toString().length() < 4) {
                            isEnabled = false;
                            break;
                        }
                    }
                }
                if (submit != null) {
                    submit.setEnabled(isEnabled);
                }

            }


        });
    }

    /**
     * Method used to paste the clipboard values into a 16 character access code
     *
     * @param textToPaste content which should be checked
     * @param textParts model list of the required {@link MonitoringEditText}
     */
    public static void setPastedValue(String textToPaste, final List<MonitoringEditText> textParts) {

        if (textToPaste != null && !textToPaste.isEmpty() && textParts != null) {
            // Separators are stripped before the length check. For example, "ABCD-EFGH-IJKL-MNOP"
            // becomes 16 characters split into ABCD, EFGH, IJKL and MNOP.
            String completeKey = textToPaste.replaceAll("[^A-Za-z0-9]", "");

            if (completeKey.length() == 16) {
                List<String> keyParts = new ArrayList<>();
                keyParts.add(completeKey.substring(0, 4));
                keyParts.add(completeKey.substring(4, 8));
                keyParts.add(completeKey.substring(8, 12));
                keyParts.add(completeKey.substring(12, 16));

                // Nothing is pasted unless there are exactly 4 fields. Any other cleaned length is
                // ignored too.
                if (keyParts.size() == textParts.size()) {
                    Integer field = 0;
                    for (String val : keyParts) {
                        textParts.get(field).setText(val);
                        field++;
                    }
                }
            }
        }
    }

}
