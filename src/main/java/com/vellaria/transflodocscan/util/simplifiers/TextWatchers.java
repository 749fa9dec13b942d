package com.vellaria.transflodocscan.util.simplifiers;

import android.text.Editable;
import android.text.TextWatcher;

/**
 * Text watchers with empty callbacks, so users override only the ones they need.
 */
public class TextWatchers {

    public static class SimpleTextWatcher implements TextWatcher {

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
}
