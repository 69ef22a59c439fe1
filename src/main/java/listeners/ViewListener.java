/*
 * Declares start and end callbacks that take a view, and a string id getter.
 */
package listeners;

import android.view.View;

public interface ViewListener {
    void onStart(View view);

    void onEnd(View view);

    String getId();
}
