package com.jalrovel.android.framework.mvvm.android.widgets;

import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;

import com.jalrovel.android.framework.mvvm.binding.BindableProperty;

import fr.mellaren.mobility.myclsdroiddata.R;

/**
 * This is a compound control made of an EditText and a clear button, inflated from
 * clearable_edit_text. Text binding is delegated to BindableEditTextHelper.
 */
public class BindableEditText extends RelativeLayout implements IBindableTextView {

    /**
     * Rien à afficher
     */
    private static final String EMPTY_STRING = "";


    /**
     * Le Layout Inflater
     */
    private LayoutInflater inflater = null;

    /**
     * Le EditText du widget
     */
    private EditText editText;

    /**
     * Le bouton pour supprimer le texte du widget
     */
    private Button btnClear;
    /**
     * The underlying text helper
     */
    private BindableEditTextHelper textHelper;

    /**
     * Construction du contrôle
     *
     * @param context le contexte d'exécution à utiliser
     * @param attrs   Les attributs supplémentaires
     * @param defStyle Le style par défaut
     */
    public BindableEditText(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initViews();
    }

    /**
     * Construction du contrôle
     *
     * @param context le contexte d'exécution à utiliser
     * @param attrs   Les attributs supplémentaires
     */
    public BindableEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews();
    }

    /**
     * Construction du contrôle
     *
     * @param context le contexte d'exécution à utiliser
     */
    public BindableEditText(Context context) {
        super(context);
        initViews();
    }

	/** returns the text property
     */
    @Override
    public BindableProperty getTextProperty() {
        // textHelper is set by every constructor through initViews.
        return textHelper.getTextProperty();
    }

    /**
	 * Set the private variables
     */
    void initViews() {

        // Inflate the view into our class (RelativeLayout)
        inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        // With attachToRoot true, the layout's views become children of this RelativeLayout, so
        // the findViewById calls below can find them.
        inflater.inflate(R.layout.clearable_edit_text, this, true);

        editText = (EditText) findViewById(R.id.clearable_edit);
        // The helper must be created after the EditText lookup, because it installs listeners on
        // that view.
        textHelper = new BindableEditTextHelper(editText);

        btnClear = (Button) findViewById(R.id.clearable_button_clear);

        // We don't want this button visible immediately
        btnClear.setVisibility(View.INVISIBLE);

        // Despite their names, these two calls only install listeners. Calling them again would
        // add another click handler and another text watcher.
        this.clearText();
        this.showHideClearButton();

    }

    /**
     * Permet de récupérer le contrôle en direct
     *
     * @return the edittext
     */
    public EditText getEditText() {
        return editText;
    }

    /**
     * Permet d'effacer le contenu de la zone de texte
     */
    void clearText() {
        btnClear.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {

                // Clearing through setText also fires the text watcher, which hides the button.
                editText.setText(EMPTY_STRING);
            }
        });
    }

    /**
     * Cache le bouton quand il n'y a rien à supprimer
     */
    void showHideClearButton() {
        editText.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

                // INVISIBLE rather than GONE keeps the button's space, so the layout does not
                // shift when it appears.
                if (s.length() > 0) {
                    btnClear.setVisibility(View.VISIBLE);
                } else {
                    btnClear.setVisibility(View.INVISIBLE);
                }
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable editable) {
            }
        });
    }

    public void setText(String text) {
        // The binding is notified on an editor action or when focus is lost, not by this call.
        editText.setText(text);
    }

	public void setInputType(int inputType) {
		editText.setInputType(inputType);
	}

	public Editable getText() {
		return editText.getText();
	}


}
