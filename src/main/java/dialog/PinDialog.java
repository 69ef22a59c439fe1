/*
 * Builds an alert dialog with a numeric, masked text field. Pressing OK reads the stored PIN,
 * falling back to DEFAULT_PIN while none is saved, and calls positiveListener only on an exact
 * match. The dialog closes on either button whether or not the PIN matched, and Cancel calls
 * nothing.
 */
package dialog;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.text.InputType;
import android.widget.EditText;

import com.rmdigital.max624.R;

import prefs.AppPrefs;

/** Asks for the parental PIN; the listener is called only when it is right. */
public class PinDialog {
    /** The pref that holds the PIN, and the PIN while none is set. */
    public static final String PIN_KEY = "parental_pin";
    public static final String DEFAULT_PIN = "0000";

    public static class Builder {
        final Context context;
        /**
         * Must be set before OK is pressed; while it is null, a correct PIN does nothing.
         */
        public DialogInterface.OnClickListener positiveListener;

        public Builder(Context context) {
            this.context = context;
        }

        public AlertDialog create() {
            final EditText pinInput = new EditText(context);
            pinInput.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_VARIATION_PASSWORD);
            return new AlertDialog.Builder(context)
                    .setTitle(R.string.pin_title)
                    .setView(pinInput)
                    .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // Read when OK is pressed, so a PIN saved while the dialog is open is
                            // the one compared.
                            String pin = AppPrefs.getString(PIN_KEY, DEFAULT_PIN);
                            if (pin.equals(pinInput.getText().toString()) && positiveListener != null)
                                positiveListener.onClick(dialog, which);
                        }
                    })
                    .setNegativeButton(R.string.cancel, null)
                    .create();
        }
    }
}
