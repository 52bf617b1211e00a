/*
 * Builds and binds the panel that edits one map layer, driven by an UpdateLayerVM. createViewModel
 * builds that view model for a layer id taken from the first entry of parameters, using 0 when
 * there is none. bindViewModel then sets the view model's validation callback, binds the form
 * through bindUpdateLayer and attaches the cancel, delete, validate and copy commands. Most
 * widgets use two-way bindings, so user edits flow back into the view model, while one-way
 * bindings drive enabled state, visibility and the layer rows. The layer rows are rebuilt as child
 * views from the view model's "layers" list, and any binding left in the container's tag from an
 * earlier call is detached first.
 */
package fr.mellaren.mobility.myclsdroiddata.view.fragment;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.jalrovel.android.framework.mvvm.android.adapters.ViewMapping;
import com.jalrovel.android.framework.mvvm.android.widgets.BindableButton;
import com.jalrovel.android.framework.mvvm.android.widgets.BindableCheckBox;
import com.jalrovel.android.framework.mvvm.android.widgets.BindableEditText;
import com.jalrovel.android.framework.mvvm.android.widgets.BindableProperties;
import com.jalrovel.android.framework.mvvm.android.widgets.BindableRadioGroup;
import com.jalrovel.android.framework.mvvm.android.widgets.BindableSeekBar;
import com.jalrovel.android.framework.mvvm.android.widgets.BindableSpinner;
import com.jalrovel.android.framework.mvvm.binding.BindableProperty;
import com.jalrovel.android.framework.mvvm.binding.Binding;
import com.jalrovel.android.framework.mvvm.binding.BindingModeEnum;
import com.jalrovel.android.framework.mvvm.binding.Converters;
import com.jalrovel.android.utils.DialogHelper;
import com.jalrovel.delegates.Action;
import com.jalrovel.delegates.Func;
import com.jalrovel.delegates.Func2;
import com.jalrovel.delegates.ICommand;
import com.jalrovel.delegates.IValueConverter;

import fr.mellaren.mobility.myclsdroiddata.R;
import fr.mellaren.mobility.myclsdroiddata.common.utils.Helper;
import fr.mellaren.mobility.myclsdroiddata.model.constant.ServerTypeEnum;
import fr.mellaren.mobility.myclsdroiddata.model.dao.IDaoFactory;
import fr.mellaren.mobility.myclsdroiddata.model.mapdata.wms.LayerWMS;
import fr.mellaren.mobility.myclsdroiddata.model.mapdata.wms.Style;
import fr.mellaren.mobility.myclsdroiddata.view.application.CLSApplication;
import fr.mellaren.mobility.myclsdroiddata.view.mappings.BindableSpinnerMapping;
import fr.mellaren.mobility.myclsdroiddata.view.mappings.Mappings;
import fr.mellaren.mobility.myclsdroiddata.viewmodel.IPanelViewModel;
import fr.mellaren.mobility.myclsdroiddata.viewmodel.UpdateLayerVM;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;

public class EditLayerFragment extends PanelFragment
{
    /**
     * Passed to the UpdateLayerVM constructor in createViewModel. This class reads it but never
     * assigns it, so the view model gets whatever was set on this package-visible field before the
     * model is created, or null.
     */
    Action<LayerWMS> purgeAction;

    /**
     * The cast relies on the model being the UpdateLayerVM that createViewModel returns; any other
     * IPanelViewModel throws ClassCastException. The validation callback is set before any binding
     * is created.
     */
    @Override
    protected void bindViewModel(final IPanelViewModel model, final View convertView)
    {
        UpdateLayerVM updateLayersVM = (UpdateLayerVM) model;
        updateLayersVM.setValidationRequestCallback(getValidationRequestAction());
        bindUpdateLayer(updateLayersVM, convertView);
        // The arguments go in the order cancel, delete, validate, copy, matching the Cancel,
        // Delete, Save, Copy order of the method name; validate is the save action.
        bindCancelDeleteSaveCopy(updateLayersVM.getCancelCommand(), updateLayersVM.getDeleteCommand(), updateLayersVM.getValidateCommand(), updateLayersVM.getCopyCommand());
    }

    /**
     * Static and fed only the view model and the root view, so it uses no fragment state. A
     * NoSuchMethodException anywhere in the try block is printed, and every step after it is
     * skipped, which leaves the form partly bound.
     */
    public static void bindUpdateLayer(final UpdateLayerVM updateLayersVM, final View convertView)
    {
        try
        {
            // The title is found as R.id.title nested inside R.id.createLayerTitle and copied
            // once, not bound, so later changes to getTitle() do not show.
            TextView textView = (TextView) Helper.findNestedView(convertView, R.id.createLayerTitle, R.id.title);
            textView.setText(updateLayersVM.getTitle());

            //==========================================================================================
            //Nom du layer
            //==========================================================================================
            Mappings.setNestedTitleText(convertView, R.id.edit_label, R.string.libelle);
            BindableEditText bindableEditText = (BindableEditText) Helper.findNestedView(convertView, R.id.edit_label, R.id.editvaleur);
            BindableProperty bindableProperty = bindableEditText.getTextProperty();
            // The two-way binding writes the edited text to the "label" property. The watcher
            // below also copies every edit into a separate temp label.
            bindableProperty.setBinding(Binding.createBinding(updateLayersVM, "label", String.class, BindingModeEnum.TwoWay));
            bindableEditText.getEditText().addTextChangedListener(new TextWatcher()
            {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after)
                {
                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count)
                {
                }

                @Override
                public void afterTextChanged(Editable s)
                {
                    // Runs after each change, so the temp label always holds the full current
                    // text, including an empty string once the field is cleared.
                    updateLayersVM.setTempLabel(s.toString());
                }
            });

            //==========================================================================================
            //Url
            //==========================================================================================
            Mappings.setNestedTitleText(convertView, R.id.edit_url, R.string.wms_url_titre);
            // The url field sits under R.id.editValue while the label field uses R.id.editvaleur;
            // these are separate ids and each must exist in its own nested layout.
            BindableEditText bindableEditTextUrl = (BindableEditText) Helper.findNestedView(convertView, R.id.edit_url, R.id.editValue);
            BindableProperty bindablePropertyUrl = bindableEditTextUrl.getTextProperty();
            bindablePropertyUrl.setBinding(Binding.createBinding(updateLayersVM, "url", String.class, BindingModeEnum.TwoWay));
            bindableEditTextUrl.getEditText().addTextChangedListener(new TextWatcher()
            {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after)
                {
                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count)
                {
                }

                @Override
                public void afterTextChanged(Editable s)
                {
                    // Same as the label: the raw text goes to the temp url after every change,
                    // whatever the two-way "url" binding does.
                    updateLayersVM.setTempUrl(s.toString());
                }
            });

            //==========================================================================================
            //Type de serveur
            //==========================================================================================
            BindableRadioGroup bindableRadioGroup = (BindableRadioGroup) Helper.findNestedView(convertView, R.id.edit_layer_type, R.id.radio_group);
            Mappings.setNestedTitleText(convertView, R.id.edit_layer_type, R.string.server_type);
            // The bindablePropertyUrl variable is reused here for the radio group. Its options
            // come one-way from listServerTypes, and the chosen ServerTypeEnum is written back
            // two-way.
            bindablePropertyUrl = bindableRadioGroup.getItemsSourceProperty();
            bindablePropertyUrl.setBinding(Binding.createBinding(updateLayersVM, "listServerTypes", List.class, BindingModeEnum.OneWay));
            bindablePropertyUrl = bindableRadioGroup.getSelectedItemProperty();
            bindablePropertyUrl.setBinding(Binding.createBinding(updateLayersVM, "selectedServerType", ServerTypeEnum.class, BindingModeEnum.TwoWay));

            final BindableButton refreshBtn = (BindableButton) convertView.findViewById(R.id.refresh);
            BindableProperty refreshBtnBind = refreshBtn.getCommandProperty();
            // The binding source is the refresh command object itself, read through its "command"
            // property, not the view model.
            refreshBtnBind.setBinding(Binding.createBinding(updateLayersVM.getRefreshCommand(), "command", ICommand.class, BindingModeEnum.OneWay));
            refreshBtn.setText(updateLayersVM.getRefreshCommand().getTitle());
            // Enabled only while isNotRefreshing is true, so the button cannot start a second
            // refresh while one is running.
            refreshBtn.getEnabledProperty().setBinding(Binding.createBinding(updateLayersVM, "isNotRefreshing", boolean.class, BindingModeEnum.OneWay));
            BindableProperty refreshBtnVisible = BindableProperties.visibilityProperty(refreshBtn);
            // Keeping the visibility property in the view's tag ties it to the view's lifetime,
            // the same tag mechanism the layers container relies on further down.
            BindableProperties.setBindablePropertyOnTag(refreshBtn, refreshBtnVisible);
            // Shown only when isWMS is true. The WMS container below uses the same property and
            // converter, so both appear and hide together.
            refreshBtnVisible.setBinding(Binding.createBinding(updateLayersVM, "isWMS", boolean.class, BindingModeEnum.OneWay, Converters.getBooleanToVisibilityConverter()));

            final LinearLayout wmsContainer = (LinearLayout) convertView.findViewById(R.id.wms_container);
            BindableProperty wmsVisible = BindableProperties.visibilityProperty(wmsContainer);
            BindableProperties.setBindablePropertyOnTag(wmsContainer, wmsVisible);
            wmsVisible.setBinding(Binding.createBinding(updateLayersVM, "isWMS", boolean.class, BindingModeEnum.OneWay, Converters.getBooleanToVisibilityConverter()));

            final ProgressBar progressBar = (ProgressBar) convertView.findViewById(R.id.refresh_progress);
            BindableProperty progressBarVisible = BindableProperties.visibilityProperty(progressBar);
            BindableProperties.setBindablePropertyOnTag(progressBar, progressBarVisible);
            // The inverse converter shows the progress bar exactly when isNotRefreshing is false,
            // the opposite of the refresh button's enabled state.
            progressBarVisible.setBinding(Binding.createBinding(updateLayersVM, "isNotRefreshing", boolean.class, BindingModeEnum.OneWay, Converters.getBooleanInverseToVisibilityConverter()));

            //==========================================================================================
            //Purge au démarrage
            //==========================================================================================
            Mappings.setNestedTitleText(convertView, R.id.edit_purge_on_start, R.string.purge_au_d_marrage);
            BindableCheckBox purgeStartCb = (BindableCheckBox) Helper.findNestedView(convertView, R.id.edit_purge_on_start, R.id.checkbox);
            // Two-way, so ticking the box updates purgeOnStart straight away.
            purgeStartCb.getIsCheckedProperty().setBinding(Binding.createBinding(updateLayersVM, "purgeOnStart", boolean.class, BindingModeEnum.TwoWay));

            //==========================================================================================
            //Fond de carte
            //==========================================================================================
            Mappings.setNestedTitleText(convertView, R.id.edit_background, R.string.titre_fond_de_carte);
            BindableCheckBox bindableCheckBox = (BindableCheckBox) Helper.findNestedView(convertView, R.id.edit_background, R.id.checkbox);
            bindableProperty = bindableCheckBox.getIsCheckedProperty();
            // Checked state follows isBackground in both directions.
            bindableProperty.setBinding(Binding.createBinding(updateLayersVM, "isBackground", boolean.class, BindingModeEnum.TwoWay));
            bindableProperty = bindableCheckBox.getIsEnabledProperty();
            // The checkbox can only be changed while isNotCurrentBackground is true. The title's
            // enabled state is bound next as well.
            bindableProperty.setBinding(Binding.createBinding(updateLayersVM, "isNotCurrentBackground", boolean.class, BindingModeEnum.OneWay));
            Mappings.bindIsEnabledPropertyOnView(updateLayersVM, convertView, "isNotCurrentBackground", R.id.edit_background, R.id.title);
            Mappings.bindIsEnabledPropertyOnView(updateLayersVM, convertView, "isBackground", R.id.edit_background, R.id.title);

            //==========================================================================================
            //Fond transparent
            //==========================================================================================
            Mappings.setNestedTitleText(convertView, R.id.edit_transparency, R.string.titre_transparent);
            BindableCheckBox bindableCheckBoxTrans = (BindableCheckBox) Helper.findNestedView(convertView, R.id.edit_transparency, R.id.checkbox);
            bindableProperty = bindableCheckBoxTrans.getIsCheckedProperty();
            // Checked state follows isTransparent in both directions.
            bindableProperty.setBinding(Binding.createBinding(updateLayersVM, "isTransparent", boolean.class, BindingModeEnum.TwoWay));
            bindableProperty = bindableCheckBoxTrans.getIsEnabledProperty();
            // The checkbox and its title are enabled only when canEditTransparency is true.
            bindableProperty.setBinding(Binding.createBinding(updateLayersVM, "canEditTransparency", boolean.class, BindingModeEnum.OneWay));
            Mappings.bindIsEnabledPropertyOnView(updateLayersVM, convertView, "canEditTransparency", R.id.edit_transparency, R.id.title);

            //==========================================================================================
            //Alpha
            //==========================================================================================
            Mappings.setNestedTitleText(convertView, R.id.edit_alpha, R.string.titre_alpha);
            BindableSeekBar bindableSeekBar = (BindableSeekBar) Helper.findNestedView(convertView, R.id.edit_alpha, R.id.slider);
            bindableProperty = bindableSeekBar.getItemsSourceProperty();
            // The seek bar's positions are the entries of alphaRange, and the selected entry is
            // bound two-way to alpha.
            bindableProperty.setBinding(Binding.createBinding(updateLayersVM, "alphaRange", List.class, BindingModeEnum.OneWay));
            bindableProperty = bindableSeekBar.getSelectedItemProperty();
            bindableProperty.setBinding(Binding.createBinding(updateLayersVM, "alpha", int.class, BindingModeEnum.TwoWay));
            bindableProperty = bindableSeekBar.getIsEnabledProperty();
            // Both the slider and its title depend on canEditAlpha.
            bindableProperty.setBinding(Binding.createBinding(updateLayersVM, "canEditAlpha", boolean.class, BindingModeEnum.OneWay));
            Mappings.bindIsEnabledPropertyOnView(updateLayersVM, convertView, "canEditAlpha", R.id.edit_alpha, R.id.title);
            TextView textViewAlpha = (TextView) Helper.findNestedView(convertView, R.id.edit_alpha, R.id.indication);
            BindableProperty alphaSeekIndication = BindableProperties.textProperty(textViewAlpha);
            // Bound to the same alpha property as the slider, so the label is refreshed on every
            // move. The converter turns the int value into a percentage string.
            alphaSeekIndication.setBinding(Binding.createBinding(updateLayersVM, "alpha", int.class, BindingModeEnum.OneWay, Converters.getAlphaIntToPercentageStringConverter()));
            BindableProperties.setBindablePropertyOnTag(textViewAlpha, alphaSeekIndication);

            //==========================================================================================
            //Niveau du Zoom (si différent du FDC)
            //==========================================================================================
            Mappings.setNestedTitleText(convertView, R.id.title_layers, R.string.titre_layers);
            // LinkedHashMap keeps insertion order, so mappings are applied in the order they are
            // added. Here there is one entry: the edit-precharge-zoom object mapped to the
            // maxZoomLevel spinner.
            LinkedHashMap<Object, ViewMapping> mappings = new LinkedHashMap<Object, ViewMapping>();
            mappings.put(updateLayersVM.getEditPrechargeZoom(), new BindableSpinnerMapping(R.id.maxZoomLevel, new Func<Void, ArrayAdapter<Object>>()
            {
                @Override
                public ArrayAdapter<Object> execute(Void actionParameter)
                {
                    // Returns a new, empty adapter on each call, using the spinner_text_item row
                    // layout and the root view's context.
                    return new ArrayAdapter<Object>(convertView.getContext(), R.layout.spinner_text_item);
                }
            }));
            Mappings.applyMapping(mappings, new Func<ViewMapping, View>()
            {
                @Override
                public View execute(ViewMapping viewMapping)
                {
                    // Each mapping's view id is looked up under the root view, so the ids in the
                    // mappings must belong to this layout.
                    return convertView.findViewById(viewMapping.getViewID());
                }
            });
            // For a base layer the zoom block is only hidden after the mapping has been applied;
            // its binding stays in place. The cast requires maxZoomLevel to be a LinearLayout.
            if (updateLayersVM.getLayer().isFgBaseLayer())
            {
                ((LinearLayout) convertView.findViewById(R.id.maxZoomLevel)).setVisibility(View.GONE);
            }

            //==========================================================================================
            //Layers
            //==========================================================================================
            final ImageButton copy = (ImageButton) convertView.findViewById(R.id.copy);
            final ImageButton delete = (ImageButton) convertView.findViewById(R.id.delete);

            // A layer whose id is 0, the same value createViewModel uses when no id is passed,
            // gets copy and delete dimmed to 10% opacity and made non-clickable. The buttons are
            // never re-enabled here if the id later changes.
            if (updateLayersVM.getLayer().getId() == 0)
            {
                copy.setAlpha(0.1f);
                copy.setClickable(false);
                delete.setClickable(false);
                delete.setAlpha(0.1f);
            }

            final LinearLayout layersContainer = (LinearLayout) convertView.findViewById(R.id.list);
            // The view factory inflates row layouts for the container; the converter below calls
            // it with a layout id and the parent.
            final Func2 viewFactory = Mappings.getViewFactory(layersContainer.getContext());
            // Turns the view model's list of LayerVM into one inflated row view per layer. An
            // empty list gives no rows, and a null list throws when the loop starts.
            IValueConverter layersConverter = new IValueConverter()
            {
                @Override
                public Object convertTo(Object value)
                {
                    List<View> layerViews = new ArrayList<View>();
                    List<UpdateLayerVM.LayerVM> layersVM = (List<UpdateLayerVM.LayerVM>) value;
                    try
                    {
                        for (UpdateLayerVM.LayerVM layerVM : layersVM)
                        {
                            // The row must come back with layout params attached, since they are
                            // read and changed right after; rows are forced to full width and
                            // wrap-content height.
                            View layerItem = (View) viewFactory.execute(R.layout.layer_for_update_item, layersContainer);
                            ViewGroup.LayoutParams layoutParams = layerItem.getLayoutParams();
                            layoutParams.width = ViewGroup.LayoutParams.MATCH_PARENT;
                            layoutParams.height = ViewGroup.LayoutParams.WRAP_CONTENT;
                            layerItem.setLayoutParams(layoutParams);
                            final BindableCheckBox checkbox = (BindableCheckBox) layerItem.findViewById(R.id.checkbox);
                            BindableProperty checkboxIsCheckedProperty = checkbox.getIsCheckedProperty();
                            // Each row's checkbox writes straight into its own LayerVM "selected"
                            // flag.
                            checkboxIsCheckedProperty.setBinding(Binding.createBinding(layerVM, "selected", boolean.class, BindingModeEnum.TwoWay));
                            ((TextView) layerItem.findViewById(R.id.title)).setText(layerVM.getLayer().getTitle());
                            final BindableSpinner stylesSpinner = (BindableSpinner) layerItem.findViewById(R.id.styles);
                            BindableProperty wmsLayersProperty = stylesSpinner.getItemsSourceProperty();
                            wmsLayersProperty.setBinding(Binding.createBinding(layerVM, "styles", List.class, BindingModeEnum.OneWay));
                            wmsLayersProperty = stylesSpinner.getSelectedItemProperty();
                            // The style choice is written back to that layer's selectedStyle. The
                            // spinner is shown only when hasStyles is true.
                            wmsLayersProperty.setBinding(Binding.createBinding(layerVM, "selectedStyle", Style.class, BindingModeEnum.TwoWay));
                            BindableProperty stylesSpinnerVisiblity = BindableProperties.visibilityProperty(stylesSpinner);
                            stylesSpinnerVisiblity.setBinding(Binding.createBinding(layerVM, "hasStyles", boolean.class, BindingModeEnum.OneWay, Converters.getBooleanToVisibilityConverter()));
                            BindableProperties.setBindablePropertyOnTag(stylesSpinner, stylesSpinnerVisiblity);
                            layerViews.add(layerItem);
                        }
                    }
                    catch (NoSuchMethodException e)
                    {
                        // A failure while building a row stops the loop, and only the rows built
                        // so far are returned.
                        e.printStackTrace();
                    }
                    return layerViews;
                }

                @Override
                public Object convertBack(Object value)
                {
                    // The binding is one-way, so views are never turned back into a list.
                    throw new UnsupportedOperationException();
                }
            };

            //This code release object strongly linked to the view that should be clean to avoid memory leaks
            //The view stores a link to the binding in its tag property. When the tag has already a value, we delete it.
            Object previousTag = layersContainer.getTag();
            // Detaching the old property cuts its link to an earlier view model's layers, so both
            // the old and the new binding do not update this container when the same view is bound
            // again.
            if (previousTag != null && previousTag instanceof BindableProperty)
            {
                ((BindableProperty) previousTag).setBinding(null);
            }
            BindableProperty childBindableProperty = BindableProperties.childViewsProperty(layersContainer);
            // Each time "layers" changes, the converter rebuilds every row.
            childBindableProperty.setBinding(Binding.createBinding(updateLayersVM, "layers", List.class, BindingModeEnum.OneWay, layersConverter));
            // Keeping the new property in the tag lets the next bindUpdateLayer call on this view
            // find and detach it.
            layersContainer.setTag(childBindableProperty);

        }
        catch (NoSuchMethodException e)
        {
            // Reached when a binding step in the main block fails; the form stays partly bound and
            // no error is shown to the user.
            e.printStackTrace();
        }
    }

    /**
     * The layer id comes from parameters[0] when present and must be an Integer, or the cast
     * throws; it falls back to 0 when there are no parameters. The DAOs and the connection test
     * come from the application singleton.
     */
    @Override
    protected IPanelViewModel createViewModel(Bundle savedInstanceState)
    {
        IDaoFactory daoFactory = CLSApplication.getInstance().getDaoFactory();
        int layerId = 0;
        if (parameters.length > 0)
        {
            layerId = (Integer) parameters[0];
        }
        UpdateLayerVM updateLayersVM = new UpdateLayerVM(layerId, getContext(), daoFactory.getDaoLayers(), daoFactory.getDisplayMobileSettings(), purgeAction, CLSApplication.getInstance().getConnectionTest());
        // Lets the view model run its actions behind a progress dialog built from this fragment's
        // context factory.
        updateLayersVM.setExecuteActionAsProgressDialog(DialogHelper.getExecuteActionAsProgressDialogHandler(getContextFactory()));
        return updateLayersVM;
    }

    @Override
    protected int getMainViewLayout()
    {
        // Every view id looked up in bindUpdateLayer has to exist in this layout.
        return R.layout.edit_layer;
    }
}
