/*
 * Wraps a platform Toast made from the given text and duration; the public toast field gives
 * access to it.
 */
package widget;

import android.content.Context;
import android.widget.Toast;

public class CustomToast {
    public Toast toast;

    public static CustomToast makeText(Context context, String text, int duration) {
        CustomToast customToast = new CustomToast();
        customToast.toast = Toast.makeText(context, text, duration);
        return customToast;
    }
}
