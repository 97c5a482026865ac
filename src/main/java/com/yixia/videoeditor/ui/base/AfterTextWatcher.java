/*
 * Leaves beforeTextChanged and onTextChanged empty, so a subclass supplies only afterTextChanged,
 * which stays abstract from the TextWatcher interface.
 */
package com.yixia.videoeditor.ui.base;

import android.text.TextWatcher;

/**
 * A TextWatcher for those who only act once the text has changed: before and during the change
 * it does nothing, and subclasses implement afterTextChanged.
 */
public abstract class AfterTextWatcher implements TextWatcher {

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }
}
