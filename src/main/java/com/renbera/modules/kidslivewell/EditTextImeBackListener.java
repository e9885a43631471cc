/*
 * Single-method callback that is handed an ExpandableEditText together with its text.
 */
package com.renbera.modules.kidslivewell;

public interface EditTextImeBackListener {

    public abstract void onImeBack(ExpandableEditText editText, String text);
}
