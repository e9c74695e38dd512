package com.galratro.ui3.listener;

import android.text.Editable;
import android.text.TextWatcher;
import android.widget.EditText;

/**
 * A TextWatcher whose callbacks do nothing; screens override the ones they need.
 */
public class CommonTextWatcher implements TextWatcher {

    public CommonTextWatcher(EditText editText) {
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    @Override
    public void afterTextChanged(Editable s) {
    }
}
