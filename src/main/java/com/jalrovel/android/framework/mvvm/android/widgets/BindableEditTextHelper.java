/*
 * Wraps an EditText and exposes its text as one lazily created BindableProperty, then calls
 * onValueChanged on it when an editor action fires, when the field loses focus, or when the
 * protected watcher sees text that differs from the last text it reported. The constructor
 * registers the helper as the field's editor-action and focus listener.
 */
package com.jalrovel.android.framework.mvvm.android.widgets;

import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.jalrovel.android.framework.mvvm.binding.BindableProperty;

/**
 * Helper to manage edittext isolation, as multiple inheritence is not allowed in
 * java
 *
 */
public class BindableEditTextHelper implements TextView.OnEditorActionListener, View.OnFocusChangeListener {

    /**
     * The text view
     */
    private EditText textView;
    /**
     * The text binding
     */
    private BindableProperty textProperty;

    /**
     * Construction du contrôle
     *
     * @param textView le contrôle
     */
    public BindableEditTextHelper(EditText textView) {
        this.textView = textView;
        init();
    }

    /**
     * Permet d'initialiser les paramètres de la propriété
     */
    private void init() {
        // Needs textView already set by the constructor, otherwise these calls fail on null.
        textView.setOnEditorActionListener(this);
        textView.setOnFocusChangeListener(this);
    }

    /**
     * Permet de retourner la propriété du texte
     *
     * @return le binding
     */
    public BindableProperty getTextProperty() {
        // Created once and cached, so every notification below goes through the same property
        // object.
        if (textProperty == null) {
            textProperty = new BindableProperty() {

                @Override
                public void setValue(Object value) {
                    // A value that is not a CharSequence throws ClassCastException here.
                    textView.setText((CharSequence) value);
                }

                @Override
                public Object getValue() {
                    return textView.getText().toString();
                }
            };
        }
        return textProperty;
    }
    
    @Override
    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
        getTextProperty().onValueChanged();
        // Returning false leaves the action unconsumed, so Android's default handling of the
        // editor action still runs.
        return false;
    }

    @Override
    public void onFocusChange(View v, boolean hasFocus) {
        // Reports only when focus leaves, which commits the edit as the user moves away from the
        // field.
        if (!hasFocus) {
            getTextProperty().onValueChanged();
        }

    }

    /**
     * Starts as null, so the first afterTextChanged always notifies, even for empty text.
     */
    private String lastEditableS = null;
    /**
     * Watch on Editable objects
     */
    protected TextWatcher watcher = new TextWatcher() {

        @Override
        public void afterTextChanged(Editable s) {
            String currentS = s.toString();
            // If the text goes from "ab" to "ab" again, the second event sends no notification.
            if (!currentS.equals(lastEditableS)) {
                lastEditableS = currentS;
                BindableEditTextHelper.this.getTextProperty().onValueChanged();
            }
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count,
                int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before,
                int count) {
        }
    };


}
