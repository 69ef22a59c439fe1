/*
 * Grid of buttons, one for each character of KEYS, in six columns, so the 36 keys make six rows.
 * One shared click handler reads the pressed button's text, inserts it into the attached EditText
 * at the cursor, then passes it to the listener. Either target may be absent.
 */
package org.bitspark.android.keyboard.custom;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridLayout;

/** An on-screen keyboard of letters and digits: each key types into the EditText and tells the listener. */
public class MyKeyBoardView extends GridLayout implements View.OnClickListener {
    public interface OnKeyClickListener {
        void onKeyClick(String key);
    }

    static final String KEYS = "ABCDEFGHIJKLMNOPQRSTUVWXYZ0123456789";
    EditText editText;
    OnKeyClickListener listener;

    public MyKeyBoardView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setColumnCount(6);
        for (int i = 0; i < KEYS.length(); i++) {
            Button key = new Button(context);
            key.setText(KEYS.substring(i, i + 1));
            key.setOnClickListener(this);
            addView(key);
        }
    }

    public void setEditText(EditText editText) {
        this.editText = editText;
    }

    public void setOnKeyClickListener(OnKeyClickListener listener) {
        this.listener = listener;
    }

    @Override
    public void onClick(View view) {
        String key = ((Button) view).getText().toString();
        // getSelectionStart is -1 when the field has no cursor, and max turns that into 0. Typing
        // A into "BC" with no cursor therefore gives "ABC".
        if (editText != null)
            editText.getText().insert(Math.max(editText.getSelectionStart(), 0), key);
        if (listener != null)
            listener.onKeyClick(key);
    }
}
