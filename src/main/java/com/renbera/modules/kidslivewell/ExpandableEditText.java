package com.renbera.modules.kidslivewell;

import android.content.Context;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.widget.EditText;

/**
 * The search field, which widens while it is edited; it reports the back key that closes the
 * soft keyboard to its listener, so the screen can give the field its place back.
 */
public class ExpandableEditText extends EditText {

    private EditTextImeBackListener onImeBackListener = null;

    public ExpandableEditText(Context context) {
        super(context);
    }

    public ExpandableEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ExpandableEditText(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    public boolean onKeyPreIme(int keyCode, KeyEvent event) {
        // Only the key release is reported, so one back press gives one call and not two.
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_UP && onImeBackListener != null) {
            onImeBackListener.onImeBack(this, getText().toString());
        }
        // The event still goes on to the default handling, so the keyboard closes as usual; the
        // listener can't consume it.
        return super.onKeyPreIme(keyCode, event);
    }

    public void setOnEditTextImeBackListener(EditTextImeBackListener listener) {
        onImeBackListener = listener;
    }
}
