/*
 * Binds an editable value view model to a row with a title and a text field taken from a
 * BindableEditText. The mapping passes its input type and optional converter to each holder, and
 * setData reads the holder from the row tag and attaches the model. Model values go to the field
 * through the converter. Text goes back through onFocusChange, which converts it back and runs the
 * model's command on a focus-loss transition. The text watcher drives that path on every edit.
 */
package fr.mellaren.mobility.myclsdroiddata.view.mappings;

import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.view.View;
import android.view.View.OnFocusChangeListener;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.jalrovel.android.framework.mvvm.android.adapters.ViewHolder;
import com.jalrovel.android.framework.mvvm.android.adapters.ViewMapping;
import com.jalrovel.android.framework.mvvm.android.widgets.BindableEditText;
import com.jalrovel.android.framework.mvvm.commands.EditValueVM;
import com.jalrovel.delegates.IValueConverter;

import fr.mellaren.mobility.myclsdroiddata.R;
import fr.mellaren.mobility.myclsdroiddata.common.utils.ObjectHelper;

public class EditStringMapping implements ViewMapping {
	private int viewID;
	private IValueConverter converter;
	/**
	 * Default used when the one-argument constructor is chosen.
	 */
	private int inputType = InputType.TYPE_CLASS_TEXT
			| InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD;

	public EditStringMapping(int id, IValueConverter converter, int inputType) {
		// The delegated constructor sets viewID and runs the field initializers, so the
		// assignments after it replace the default input type.
		this(id);
		this.inputType = inputType;
		this.converter = converter;
	}

	public EditStringMapping(int id, int inputType) {
		this(id);
		this.inputType = inputType;
	}

	public EditStringMapping(int id) {
		this.viewID = id;
	}

	@Override
	public int getViewID() {
		return viewID;
	}

	@Override
	public void initView(View convertView) {
		EditStringViewHolder viewHolder = new EditStringViewHolder();
		// Copied in before initView because initView applies inputType to the text field.
		viewHolder.inputType = inputType;
		viewHolder.converter = converter;
		viewHolder.initView(convertView);
	}

	@Override
	public void setData(Object data, View convertView, ViewGroup parent) {
		EditStringViewHolder viewHolder = (EditStringViewHolder) convertView.getTag();
		EditValueVM model = (EditValueVM) data;
		viewHolder.setViewModel(model);
	}

	class EditStringViewHolder extends ViewHolder<EditValueVM> implements
			OnFocusChangeListener {

		public int inputType;
		public EditText editValeur;
		public TextView title;
		public IValueConverter converter;
		/**
		 * Last focus state seen; a commit happens only on a true-to-false transition.
		 */
		private boolean hasFocus;

		private TextWatcher watcher = new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {

			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {
				// simule une perte de focus pour transmettre la valeur au modèle
				EditStringViewHolder.this.onFocusChange(editValeur, true);
				// The first call only sets the saved flag to true, so this call always commits the
				// current text. Typing "ab" commits "a" and then "ab".
				EditStringViewHolder.this.onFocusChange(editValeur, false);
			}
		};

		@Override
		protected void viewModelPropertyChanged(Object sender,
				String propertyName) {
			if (propertyName == null || "data".equals(propertyName)) {
				updateText();
			}
		}

		private void updateText() {
			// The watcher is detached while writing, so a text set from the model is not sent back
			// through the command.
			editValeur.removeTextChangedListener(watcher);
			Object value = ((EditValueVM) getViewModel()).getData();
			if (converter != null) {
				value = converter.convertTo(value);
			}
			// A null value, after conversion, leaves the text untouched; otherwise the value must
			// be a String for the cast.
			if (value != null) {
				String valeur = editValeur.getText().toString();
				// Rewriting only on a difference keeps an unchanged field, with its cursor, as it
				// is.
				if (!ObjectHelper.areEqual((String) value, valeur)) {
					editValeur.setText((String) value);
				}
			}
			// The watcher is attached only here, so edits are not forwarded until the first
			// refresh from a model.
			editValeur.addTextChangedListener(watcher);
		}

		@Override
		public void updateViewFromViewModel() {
			title.setText(((EditValueVM) getViewModel()).getTitle());
			editValeur.setHint(((EditValueVM) getViewModel()).getTitle());
			updateText();
		}

		@Override
		public void initView(View convertView) {
			super.initView(convertView);
			title = (TextView) convertView.findViewById(R.id.title);
			editValeur = ((BindableEditText) convertView
					.findViewById(R.id.editvaleur)).getEditText();
			editValeur.setInputType(inputType);
		}

		@Override
		public void onFocusChange(View v, boolean hasFocus) {
			// Example: the saved flag is true and a false arrives, so the text is read, converted
			// back and executed; any other pair only records the new state.
			if (!hasFocus && this.hasFocus) {
				Object value = ((TextView) v).getText().toString();
				if (converter != null) {
					value = converter.convertBack(value);
				}
				((EditValueVM) getViewModel()).getCommand().execute(value);
			}
			this.hasFocus = hasFocus;
		}
	}

}
