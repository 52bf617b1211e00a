/*
 * Shows a searchable list of mobiles with one checkbox each, lets the user check up to maxMobiles
 * of them, and keeps the view model's selected count and the panel title in step. Each row's
 * checkbox listener stores the flag in its EditMobileVM, runs that mobile's command and writes the
 * adjusted count back. The "all" checkbox walks every adapter position and checks or unchecks
 * rows, which in turn fire those same row listeners. Typing in the search field runs the adapter
 * filter, which rebuilds the list from the full snapshot taken at bind time. createViewModel sets
 * maxMobiles and registers checkedHandler, so the title rewrite and the limit both depend on it.
 */
package fr.mellaren.mobility.myclsdroiddata.view.fragment;

import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.Filter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.jalrovel.android.framework.mvvm.android.adapters.CustomViewAdapter;
import com.jalrovel.android.framework.mvvm.android.adapters.ViewMapping;
import com.jalrovel.android.framework.mvvm.android.widgets.BindableCheckBox;
import com.jalrovel.android.framework.mvvm.android.widgets.BindableEditText;
import com.jalrovel.android.framework.mvvm.commands.EditMobileVM;
import com.jalrovel.android.framework.mvvm.events.IPropertyChangedEventHandler;
import com.jalrovel.android.utils.DialogHelper;
import com.jalrovel.delegates.Action;
import com.jalrovel.delegates.Action2;
import com.jalrovel.delegates.Func;
import com.jalrovel.delegates.Func2;

import fr.mellaren.mobility.myclsdroiddata.R;
import fr.mellaren.mobility.myclsdroiddata.common.constant.SettingsAppAllEnums;
import fr.mellaren.mobility.myclsdroiddata.common.utils.Helper;
import fr.mellaren.mobility.myclsdroiddata.common.utils.MessageValueFactory;
import fr.mellaren.mobility.myclsdroiddata.model.dao.IDaoFactory;
import fr.mellaren.mobility.myclsdroiddata.model.settings.IDisplayMobileSettings;
import fr.mellaren.mobility.myclsdroiddata.view.application.CLSApplication;
import fr.mellaren.mobility.myclsdroiddata.view.mappings.Mappings;
import fr.mellaren.mobility.myclsdroiddata.view.mappings.SimpleTextMapping;
import fr.mellaren.mobility.myclsdroiddata.viewmodel.IPanelViewModel;
import fr.mellaren.mobility.myclsdroiddata.viewmodel.SelectionMobilesVM;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;

public class SelectionMobilesFragment extends PanelFragment {

    /**
     * Upper bound on checked mobiles. It is protected so a subclass can set its own value in its
     * constructor.
     */
    protected int maxMobiles;
    private IDisplayMobileSettings userConfig;
    /**
     * Non-null while a message dialog is pending, so showErrorDialog drops further messages until
     * the dialog's completion callback clears it.
     */
    private Action2<String, Action<Void>> action;
    /**
     * Rewrites the title with the new count whenever "checked" changes, finding the title view in
     * this panel's own view.
     */
    IPropertyChangedEventHandler checkedHandler = new IPropertyChangedEventHandler() {
        @Override
        public void onPropertyChanged(Object sender, String propertyName) {
            if ("checked".equals(propertyName)) {
                SelectionMobilesVM _this = (SelectionMobilesVM) sender;
                LinearLayout view = (LinearLayout) mainView.findViewById(R.id.title1);
                TextView tv = (TextView) view.findViewById(R.id.title);
                tv.setText(getContext().getString(titleDisplaySelectedMobiles, _this.getNumberOfMobileSelected()));
            }
        }
    };
    /**
     * A format string with one argument, the selected count. Subclasses replace it in their
     * constructor.
     */
    int titleDisplaySelectedMobiles = R.string.titre_afficher_mobiles_selectionnes;

    @Override
    protected void bindViewModel(IPanelViewModel viewModel, final View view) {
        final SelectionMobilesVM selectionMobilesVM = (SelectionMobilesVM) viewModel;

        Func2<Object, View, View> itemBinder = new Func2<Object, View, View>() {
            @Override
            public View execute(Object item, final View view) {
                // The mobile's data holds its checked flag as a Boolean, so a null value would
                // fail on unboxing below.
                final EditMobileVM mobile = (EditMobileVM) item;
                TextView textView = (TextView) view.findViewById(R.id.title);
                final CheckBox checkBox = (CheckBox) view.findViewById(R.id.checkbox);
                textView.setText(mobile.getTitle());
                // The listener is detached first so that setting the state of a reused row doesn't
                // fire the listener it got for a different mobile and change the counts.
                checkBox.setOnCheckedChangeListener(null);
                checkBox.setChecked(false);
                checkBox.setChecked((Boolean) mobile.getData());

                checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(CompoundButton compoundButton, boolean reallyChecked) {
                        // The count is read from the view model, moved by one locally, and written
                        // back only at the end.
                        int numberOfMobileSelected = selectionMobilesVM.getNumberOfMobileSelected();
                        mobile.setData(reallyChecked);

                        if (reallyChecked) {
                            numberOfMobileSelected++;
                            // With maxMobiles 5 and 5 already checked, a sixth gives 6 > 5, so the
                            // flag and the box revert. setChecked(false) re-enters this listener
                            // through its unchecked branch, which briefly writes 4; this outer
                            // call then finishes by writing 5 and requests the error dialog.
                            if (numberOfMobileSelected > maxMobiles) {
                                mobile.setData(false);
                                compoundButton.setChecked(false);
                                numberOfMobileSelected--;
                                showErrorDialog(getActivity().getString(R.string.error_message_number_mobiles, maxMobiles));
                            }
                        } else {
                            numberOfMobileSelected--;
                            // The "all" box is looked up in the activity. Unchecking it when the
                            // count reaches 0 also fires its own listener, which unchecks every
                            // row and sets the count to 0.
                            BindableCheckBox checkBox1 = (BindableCheckBox) getActivity().findViewById(R.id.checkboxAll);
                            if (numberOfMobileSelected == 0) {
                                checkBox1.setChecked(false);
                            }
                            checkBox1.refreshDrawableState();
                        }

                        // The command runs after the new flag is stored. The count is written
                        // last, so a reverted check ends with the unchanged count.
                        mobile.getCommand().execute(mobile);
                        selectionMobilesVM.setNumberOfMobileSelected(numberOfMobileSelected);
                    }
                });

                return view;
            }
        };

        // allValues is the unfiltered list that every filter pass starts from. The adapter gets
        // its own copy, so clearing the adapter in publishResults leaves allValues whole.
        final List<Object> allValues = Helper.convertList(selectionMobilesVM.getMobilesCommands());
        final ArrayList<Object> srcMobiles = new ArrayList<>(allValues);
        final CustomViewAdapter adapter = new CustomViewAdapter(view.getContext(), R.layout.mobile_item, srcMobiles, itemBinder);

        adapter.setFilter(new Filter() {
            @Override
            protected FilterResults performFiltering(CharSequence charSequence) {
                FilterResults filterResults = new FilterResults();
                List<Object> filteredResults = new ArrayList<>();
                // A null or empty query restores the full list rather than an empty result.
                if (charSequence == null || charSequence.length() == 0) {
                    filteredResults.addAll(allValues);
                } else {
                    filteredResults.addAll(SelectionMobilesVM.getFilteredMobiles(charSequence, allValues));
                }
                filterResults.values = filteredResults;
                return filterResults;
            }

            @Override
            protected void publishResults(CharSequence charSequence, FilterResults filterResults) {
                adapter.clear();

                // This list is the one built in performFiltering just above, so the unchecked cast
                // matches what was stored.
                List<EditMobileVM> filteredResults = (List<EditMobileVM>) filterResults.values;
                // Below SDK 11 the items are added one at a time; from 11 a single addAll is used.
                if (Build.VERSION.SDK_INT < 11) {
                    int nbItems = filteredResults.size();
                    for (int index = 0; index < nbItems; index++) {
                        adapter.add(filteredResults.get(index));
                    }
                } else {
                    adapter.addAll(filteredResults);
                }
            }
        });

        final ListView listViewMobiles = (ListView) view.findViewById(R.id.list_mobiles);
        listViewMobiles.setAdapter(adapter);

        LinkedHashMap<Object, ViewMapping> mapPanelStrings = new LinkedHashMap<>();
        // The title is formatted with the count at bind time; checkedHandler rewrites it on later
        // "checked" changes.
        mapPanelStrings.put(view.getContext().getString(titleDisplaySelectedMobiles, selectionMobilesVM.getNumberOfMobileSelected()), new SimpleTextMapping(R.id.title1, R.id.title));
        Mappings.applyMapping(mapPanelStrings, new Func<ViewMapping, View>() {
            @Override
            public View execute(ViewMapping viewMapping) {
                return view.findViewById(viewMapping.getViewID());
            }
        });

        BindableEditText bindableEditText = (BindableEditText) view.findViewById(R.id.search_mobiles_edit_text);
        bindableEditText.getEditText().requestFocus();
        BindableCheckBox checkBoxAll = (BindableCheckBox) view.findViewById(R.id.checkboxAll);

        boolean mobileChecked = false;
        //pour checked "all' si il y a au mois un mobile de sélectionné
        for (int index = 0, nbItems = adapter.getCount(); index < nbItems; index++) {
            // With a null convertView, getView builds a fresh row through itemBinder, so the
            // checkbox shows the mobile's stored flag; the search stops at the first checked one.
            View item = adapter.getView(index, null, null);
            if (item != null) {
                CheckBox checkBox = (CheckBox) item.findViewById(R.id.checkbox);
                if (checkBox.isChecked()) {
                    mobileChecked = true;
                    break;
                }
            }
        }
        // This is set before the listener below is attached, so the initial state doesn't trigger
        // the check-all logic.
        checkBoxAll.setChecked(mobileChecked);

        checkBoxAll.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean reallyChecked) {
                // Holds on-screen rows whose title didn't match the position they were found at,
                // so a later position with no child can match them by title.
                List<View> mobilesVisible = new ArrayList<>();
                for (int index = 0; index < adapter.getCount(); index++) {
                    // Each position gets a detached row whose checkbox listener, from itemBinder,
                    // updates the flag, runs the command and changes the count. Rows already on
                    // screen are separate views and are synced by hand below.
                    LinearLayout linearLayout = (LinearLayout) adapter.getView(index, null, null);
                    String mobileTitle = ((TextView) linearLayout.findViewById(R.id.title)).getText().toString();
                    CheckBox checkBox = (CheckBox) linearLayout.findViewById(R.id.checkbox);

                    if (reallyChecked) {
                        // Only the first maxMobiles positions are checked. With a limit of 3 and 5
                        // rows, positions 0 to 2 are checked; at 3 and 4 the count is forced to 3
                        // and the error dialog is requested, and it shows only once while pending.
                        if (index < maxMobiles) {
                            checkBox.setChecked(true);
                            // getChildAt counts only the rows on screen, so after scrolling the
                            // child at this index can belong to another mobile; that is why titles
                            // are compared.
                            View view = listViewMobiles.getChildAt(index);
                            if (view == null) {
                                for (int visible = 0, nbItems1 = mobilesVisible.size(); visible < nbItems1; visible++) {
                                    View v = mobilesVisible.get(visible);

                                    String checkBoxTitle = ((TextView) v.findViewById(R.id.title)).getText().toString();
                                    if (mobileTitle.equals(checkBoxTitle)) {
                                        // Checking an unchecked on-screen box fires the listener a
                                        // second time for a mobile already counted through the
                                        // detached row. The decrement offsets that; a box already
                                        // checked fires nothing.
                                        if (!((CheckBox) v.findViewById(R.id.checkbox)).isChecked()) {
                                            selectionMobilesVM.setNumberOfMobileSelected(selectionMobilesVM.getNumberOfMobileSelected() - 1);
                                        }
                                        ((CheckBox) v.findViewById(R.id.checkbox)).setChecked(true);
                                        mobilesVisible.remove(visible);
                                        break;
                                    }
                                }
                            } else {
                                String checkBoxTitle = ((TextView) view.findViewById(R.id.title)).getText().toString();
                                if (mobileTitle.equals(checkBoxTitle)) {
                                    // Same offset as in the detached-row case above: the decrement
                                    // cancels the second count that checking an unchecked
                                    // on-screen box would add.
                                    if (!((CheckBox) view.findViewById(R.id.checkbox)).isChecked()) {
                                        selectionMobilesVM.setNumberOfMobileSelected(selectionMobilesVM.getNumberOfMobileSelected() - 1);
                                    }
                                    ((CheckBox) view.findViewById(R.id.checkbox)).setChecked(true);
                                } else {
                                    // The mismatched on-screen row is kept so that a later
                                    // position with no child can match it by title.
                                    mobilesVisible.add(view);
                                }
                            }
                        } else {
                            selectionMobilesVM.setNumberOfMobileSelected(maxMobiles);
                            showErrorDialog(getActivity().getString(R.string.error_message_number_mobiles_details, maxMobiles));
                        }
                    } else {
                        // Unchecking the detached row fires its listener; the matching on-screen
                        // child, if any, is unchecked too, and the count is forced to 0 on every
                        // pass.
                        checkBox.setChecked(false);
                        View view = listViewMobiles.getChildAt(index);
                        if (view != null) {
                            ((CheckBox) view.findViewById(R.id.checkbox)).setChecked(false);
                        }
                        selectionMobilesVM.setNumberOfMobileSelected(0);
                    }
                }
            }
        });

        EditText editText = bindableEditText.getEditText();
        editText.setHint(R.string.search_mobiles);
        editText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i2, int i3) {
            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i2, int i3) {
                // Each keystroke refilters. Filter runs performFiltering on a worker thread and
                // publishResults on the UI thread.
                adapter.getFilter().filter(charSequence);
            }

            @Override
            public void afterTextChanged(Editable editable) {
            }
        });

        bindCancelSave(selectionMobilesVM.getCancelCommand(), selectionMobilesVM.getValidateCommand());
    }

    @Override
    protected IPanelViewModel createViewModel(Bundle savedInstanceState) {
        IDaoFactory daoFactory = CLSApplication.getInstance().getDaoFactory();
        // The settings are kept in a field and also passed to the view model.
        userConfig = daoFactory.getDisplayMobileSettings();

        // The view model gets 1 here, where the purge subclass passes 2.
        SelectionMobilesVM viewModel = new SelectionMobilesVM(getContext(), daoFactory.getDaoMobiles(), userConfig,
                CLSApplication.getInstance().getPositionProvider(), daoFactory.getDaoPositions(), 1, daoFactory.getDaoAccounts());

        // The limit comes from app configuration and overwrites any value set in a constructor.
        // The purge subclass overrides this method without this line, so its own limit stays.
        maxMobiles = MessageValueFactory.createIntFromResourceEnum(SettingsAppAllEnums.ClsConfigAppEnum.MAX_MOBILES_NUMBER);

        // Registering the handler here is what keeps the title count current after binding.
        viewModel.addPropertyChangedEventHandler(checkedHandler);

        return viewModel;
    }

    private void showErrorDialog(String message) {
        // A second error while a dialog is pending is dropped, which keeps the "all" loop from
        // stacking one dialog per position over the limit.
        if (action == null) {
            action = DialogHelper.getMessageDialogRequest(new Func<Void, Context>() {
                @Override
                public Context execute(Void o) {
                    return SelectionMobilesFragment.this.getContext();
                }
            });
            action.execute(message, new Action<Void>() {
                @Override
                public void execute(Void arg) {
                    action = null;
                }
            });
        }
    }

    @Override
    protected int getMainViewLayout() {
        return R.layout.selection_mobiles;
    }
}
