/*
 * Static helpers that connect view-model commands and properties to widgets in a layout that
 * already exists. The button helpers build an insertion-ordered map from each command to a
 * SimpleButtonMapping, which holds a button id and the command's title. They then pass that map to
 * applyMapping with a factory that looks up each id under the given root view. The picker and
 * enabled-state helpers instead create two-way or one-way bindings between a named view-model
 * property and a nested widget. getViewFactory supplies a layout-inflating callback for callers
 * that build views themselves.
 */
package fr.mellaren.mobility.myclsdroiddata.view.mappings;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.jalrovel.android.framework.mvvm.android.adapters.ViewMapping;
import com.jalrovel.android.framework.mvvm.android.widgets.BindableDatePicker;
import com.jalrovel.android.framework.mvvm.android.widgets.BindableProperties;
import com.jalrovel.android.framework.mvvm.android.widgets.BindableTimePicker;
import com.jalrovel.android.framework.mvvm.binding.BindableProperty;
import com.jalrovel.android.framework.mvvm.binding.Binding;
import com.jalrovel.android.framework.mvvm.binding.BindingModeEnum;
import com.jalrovel.android.framework.mvvm.binding.IBinding;
import com.jalrovel.android.framework.mvvm.commands.CommandWithIconVM;
import com.jalrovel.android.framework.mvvm.events.INotifyPropertyChanged;
import com.jalrovel.delegates.Func;
import com.jalrovel.delegates.Func2;

import fr.mellaren.mobility.myclsdroiddata.R;
import fr.mellaren.mobility.myclsdroiddata.common.utils.DateHelper;
import fr.mellaren.mobility.myclsdroiddata.common.utils.Helper;
import fr.mellaren.mobility.myclsdroiddata.common.utils.TimeHelper;
import fr.mellaren.mobility.myclsdroiddata.viewmodel.SelectionPeriodeVM;

import java.util.LinkedHashMap;

public final class Mappings {

	/**
	 * Entries are handled in insertion order: the factory resolves the view for each mapping,
	 * initView prepares it, and setData then binds the key as the data. initView must come first,
	 * because several mappings' setData read back from the view's tag a holder that initView is
	 * expected to have prepared.
	 */
	public static void applyMapping(LinkedHashMap<Object, ViewMapping> mapping, Func<ViewMapping, View> viewFactory) {
		for (Object key : mapping.keySet()) {
			ViewMapping viewMapper = mapping.get(key);
			View v = viewFactory.execute(viewMapper);
			viewMapper.initView(v);
			// initial binding of the key's data to the freshly initialized view
			viewMapper.setData(key, v, null);
		}
	}

	/**
	 * Cancel is wired to R.id.cancel and validate to R.id.ok, each labelled with its command's
	 * title. Both buttons are looked up directly under v, so they must be in v's hierarchy, or
	 * findViewById yields null.
	 */
	public static void bindCancelValidate(final CommandWithIconVM<Drawable> cancel,
			final CommandWithIconVM<Drawable> validate, final View v) {
		LinkedHashMap<Object, ViewMapping> bases = new LinkedHashMap<Object, ViewMapping>();

		bases.put(cancel, new SimpleButtonMapping(R.id.cancel, cancel.getTitle()));

		bases.put(validate, new SimpleButtonMapping(R.id.ok, validate.getTitle()));

		Mappings.applyMapping(bases, new Func<ViewMapping, View>() {

			@Override
			public View execute(ViewMapping arg) {
				return v.findViewById(arg.getViewID());
			}
		});
	}

	/**
	 * Same wiring as the cancel/validate pair, for a single close command on R.id.close.
	 */
	public static void bindClose(final CommandWithIconVM<Drawable> close, final View v) {
		LinkedHashMap<Object, ViewMapping> bases = new LinkedHashMap<Object, ViewMapping>();

		bases.put(close, new SimpleButtonMapping(R.id.close, close.getTitle()));

		Mappings.applyMapping(bases, new Func<ViewMapping, View>() {

			@Override
			public View execute(ViewMapping arg) {
				return v.findViewById(arg.getViewID());
			}
		});
	}

	/**
	 * Creates a two-way binding between the named property of notifiable and a TimeHelper value.
	 * It then finds the time picker by id under view, sets its 12/24-hour display, and attaches
	 * the binding to the picker's time property.
	 */
	public static void bindTimePicker(View view, String propertyName, INotifyPropertyChanged notifiable, int id,
			boolean is24Hour) throws NoSuchMethodException {
		IBinding binding;
		binding = Binding.createBinding(notifiable, propertyName, TimeHelper.class, BindingModeEnum.TwoWay);
		BindableTimePicker cleaningTimePlage = (BindableTimePicker) Helper.findNestedView(view, id);
		cleaningTimePlage.setIs24HourView(is24Hour);
		cleaningTimePlage.getTimeProperty().setBinding(binding);
	}

	/**
	 * The binding is attached before init, and the picker is then set to oldValue's year, month
	 * and day, so oldValue must not be null.
	 */
	public static void bindDatePicker(SelectionPeriodeVM viewModel, View view, int id, DateHelper oldValue,
			String property) throws NoSuchMethodException {
		IBinding binding;
		binding = Binding.createBinding(viewModel, property, DateHelper.class, BindingModeEnum.TwoWay);
		BindableDatePicker bindableDatePicker = (BindableDatePicker) Helper.findNestedView(view, id);
		bindableDatePicker.getDateProperty().setBinding(binding);
		bindableDatePicker.init(oldValue.getYear(), oldValue.getMonth(), oldValue.getDay(), null);
	}

	/**
	 * The ids are handed to Helper.findNestedView to locate the target. Its enabled state then
	 * follows the boolean property one way, from view model to view, and the bindable property is
	 * stored on the view's tag.
	 */
	public static void bindIsEnabledPropertyOnView(INotifyPropertyChanged vm, View rootView, String property,
			int... ids) throws NoSuchMethodException {
		View v = Helper.findNestedView(rootView, ids);
		BindableProperty enabledProperty = BindableProperties.enabledProperty(v);
		IBinding binding = Binding.createBinding(vm, property, boolean.class, BindingModeEnum.OneWay);
		enabledProperty.setBinding(binding);
		BindableProperties.setBindablePropertyOnTag(v, enabledProperty);

	}

	/**
	 * Returns null when ctx is null or yields no inflater service. Otherwise the callback inflates
	 * a layout resource with attachToRoot false, so root only supplies layout parameters and the
	 * caller must add the view itself.
	 */
	public static Func2<Integer, ViewGroup, View> getViewFactory(Context ctx) {
		if (ctx != null) {

			LayoutInflater vi = (LayoutInflater) ctx.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			if (vi != null) {
				final LayoutInflater inflater = vi;
				return new Func2<Integer, ViewGroup, View>() {

					@Override
					public View execute(Integer res, ViewGroup root) {
						return inflater.inflate(res, root, false);
					}
				};
			}
		}
		return null;
	}

	/**
	 * Looks up the R.id.title text view nested under the view with the given id and sets its text
	 * from the string resource titleId.
	 */
	public static void setNestedTitleText(View v, int id, int titleId) {

		TextView titleView = (TextView) Helper.findNestedView(v, id, R.id.title);
		titleView.setText(titleId);
		
	}

	/**
	 * Save is wired to R.id.ok, like validate in bindCancelValidate, and delete to R.id.delete;
	 * buttons are bound in the order cancel, delete, save.
	 */
	public static void bindCancelSaveDelete(final CommandWithIconVM<Drawable> cancel,
			final CommandWithIconVM<Drawable> delete, final CommandWithIconVM<Drawable> save, final View v) {
		LinkedHashMap<Object, ViewMapping> bases = new LinkedHashMap<Object, ViewMapping>();

		bases.put(cancel, new SimpleButtonMapping(R.id.cancel, cancel.getTitle()));
		bases.put(delete, new SimpleButtonMapping(R.id.delete, delete.getTitle()));
		bases.put(save, new SimpleButtonMapping(R.id.ok, save.getTitle()));

		Mappings.applyMapping(bases, new Func<ViewMapping, View>() {

			@Override
			public View execute(ViewMapping arg) {
				return v.findViewById(arg.getViewID());
			}
		});
	}

	/**
	 * Extends the cancel/delete/save wiring with a copy command on R.id.copy, bound last.
	 */
	public static void bindCancelSaveDeleteCopy(final CommandWithIconVM<Drawable> cancel,
			final CommandWithIconVM<Drawable> delete, final CommandWithIconVM<Drawable> save,
			CommandWithIconVM<Drawable> copy, final View v) {
		LinkedHashMap<Object, ViewMapping> bases = new LinkedHashMap<Object, ViewMapping>();

		bases.put(cancel, new SimpleButtonMapping(R.id.cancel, cancel.getTitle()));
		bases.put(delete, new SimpleButtonMapping(R.id.delete, delete.getTitle()));
		bases.put(save, new SimpleButtonMapping(R.id.ok, save.getTitle()));
		bases.put(copy, new SimpleButtonMapping(R.id.copy, copy.getTitle()));

		Mappings.applyMapping(bases, new Func<ViewMapping, View>() {

			@Override
			public View execute(ViewMapping arg) {
				return v.findViewById(arg.getViewID());
			}
		});
	}
}
