/*
 * Builds the map-style settings panel. createViewModel loads the display settings from the
 * application's DAO factory, fills in a current-position icon and an old-position icon when they
 * are missing, and wraps the settings in a DisplayMobileSettingsVM. bindViewModel casts that model
 * back and hands each part of it to a static helper, together with the sub-view of the panel found
 * by id. Each helper fills an insertion-ordered map from model object to ViewMapping and passes it
 * to Mappings.applyMapping, which finds each mapping's view by id inside that sub-view. The two
 * position-label spinners are instead bound by property name through the binding framework.
 */
package fr.mellaren.mobility.myclsdroiddata.view.fragment;

import android.content.res.Resources;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.jalrovel.android.framework.mvvm.android.adapters.CustomViewAdapter;
import com.jalrovel.android.framework.mvvm.android.adapters.ViewMapping;
import com.jalrovel.android.framework.mvvm.android.widgets.BindableSpinner;
import com.jalrovel.android.framework.mvvm.binding.Binding;
import com.jalrovel.android.framework.mvvm.binding.BindingModeEnum;
import com.jalrovel.delegates.Func;
import com.jalrovel.delegates.Func2;

import fr.mellaren.mobility.myclsdroiddata.R;
import fr.mellaren.mobility.myclsdroiddata.common.utils.Helper;
import fr.mellaren.mobility.myclsdroiddata.model.constant.ColorEnum;
import fr.mellaren.mobility.myclsdroiddata.model.dao.IDaoFactory;
import fr.mellaren.mobility.myclsdroiddata.model.dao.IDaoIcons;
import fr.mellaren.mobility.myclsdroiddata.model.dao.IconsXmlDao;
import fr.mellaren.mobility.myclsdroiddata.model.pictos.Icon;
import fr.mellaren.mobility.myclsdroiddata.model.settings.IDisplayMobileSettings;
import fr.mellaren.mobility.myclsdroiddata.view.application.AndroidIconContext;
import fr.mellaren.mobility.myclsdroiddata.view.application.CLSApplication;
import fr.mellaren.mobility.myclsdroiddata.view.mappings.Mappings;
import fr.mellaren.mobility.myclsdroiddata.view.mappings.SimpleTextMapping;
import fr.mellaren.mobility.myclsdroiddata.view.mappings.SliderMapping;
import fr.mellaren.mobility.myclsdroiddata.view.mappings.SpinnerMapping;
import fr.mellaren.mobility.myclsdroiddata.viewmodel.ConfigPictoVM;
import fr.mellaren.mobility.myclsdroiddata.viewmodel.DisplayMobileSettingsVM;
import fr.mellaren.mobility.myclsdroiddata.viewmodel.IPanelViewModel;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;

public class EditMapStylesFragment extends PanelFragment {
    /**
     * Settings loaded and given default icons in createViewModel, then passed to the view model.
     * The static bind helpers cannot reach this field, so they fetch settings from the
     * application's DAO factory themselves.
     */
    private IDisplayMobileSettings settings;
    @Override
    protected IPanelViewModel createViewModel(Bundle savedInstanceState) {
        IDaoFactory daoFactory = CLSApplication.getInstance().getDaoFactory();
        IDaoIcons daoIcons = daoFactory.getDaoIcons();
        settings = daoFactory.getDisplayMobileSettings();
        // Loading comes before the null checks below, so that they test the stored values and not
        // an unloaded object.
        settings.load();

        // Si les icones de settings sont null, on charge les icones par défaut
        // 1. Point de ma position
        if (settings.getCurrentPositionIcon() == null) {
            // The fallback is the icon returned for 0 with the flag false. The old-position
            // fallback below uses the same 0 with true, so the two defaults differ only by that
            // flag.
            settings.setCurrentPositionIcon(daoIcons.getIcon(0, false));
        }
        // 2. Point de mes position antérieurs
        if (settings.getOldPositionIcon() == null) {
            settings.setOldPositionIcon(daoIcons.getIcon(0, true));
        }

        final Func<Void, Object> purgePurgeHandler = Helper.createPurgeHandler();
        return new DisplayMobileSettingsVM(daoIcons, settings, getContext(), true, purgePurgeHandler);
    }

    @Override
    protected void bindViewModel(IPanelViewModel viewModel, final View panelView) {
        // The cast assumes the model came from createViewModel above; any other IPanelViewModel
        // would throw ClassCastException here.
        final DisplayMobileSettingsVM displayMobileSettingsVM = (DisplayMobileSettingsVM) viewModel;
        // Each helper gets its own sub-view, so lookups of ids that repeat across sub-views (such
        // as R.id.title) stay inside that sub-view. This is why picto1 and picto2 can share one
        // inner layout.
        EditMapStylesFragment.bindComponentTrajectories(displayMobileSettingsVM, panelView.findViewById(R.id.edit_trajectories));
        EditMapStylesFragment.bindComponentPicto(displayMobileSettingsVM.getPictoCurrentPosition(), panelView.findViewById(R.id.picto1), false);
        EditMapStylesFragment.bindComponentPicto(displayMobileSettingsVM.getPictoOldPosition(), panelView.findViewById(R.id.picto2), true);
        EditMapStylesFragment.bindComponentZoomLevel(displayMobileSettingsVM, panelView.findViewById(R.id.zoomLevel));

        bindComponentsPositionLabel(displayMobileSettingsVM, panelView);
        bindCancelSave(displayMobileSettingsVM.getCancelCommand(), displayMobileSettingsVM.getValidateCommand());
    }

    /**
     * Binds one picto editor: title text, icon spinner, size slider and color spinner. It first
     * flags the component as old or current position. The same flag selects which size and icon
     * the spinner items compare against. The returned view is the one passed in, and the callers
     * above ignore it.
     */
    private static View bindComponentPicto(final ConfigPictoVM component, final View componentView, final boolean oldPosition) {
        LinkedHashMap<Object, ViewMapping> mappings;

        // One icon context is built per editor and shared by every item that the icon spinner's
        // adapter renders.
        final AndroidIconContext iconContext = new AndroidIconContext(componentView.getContext(), null, null,
                                                                      CLSApplication.getInstance()
                                                                                    .getDaoFactory()
                                                                                    .getDisplayMobileSettings(), oldPosition);
        mappings = new LinkedHashMap<>();

        component.setIsOld(oldPosition);

        mappings.put(component.getTitle(), new SimpleTextMapping(R.id.titlepicto, R.id.title));

        // The adapter is created with a null item list. Each item is rendered by the Func2 below,
        // which receives the Icon and the item view.
        mappings.put(component.getPictoCommand(), new SpinnerMapping(R.id.selectpicto, new Func<Void, ArrayAdapter<Object>>() {
            @Override
            public ArrayAdapter<Object> execute(Void aVoid) {
                return new CustomViewAdapter(componentView.getContext(), R.layout.picto_item, null,
                        new Func2<Object, View, View>() {
                            @Override
                            public View execute(Object arg1, View itemView) {
                                ImageView value = (ImageView) itemView.findViewById(R.id.value);
                                int displaySize;
                                Icon oldIcon;
                                IDisplayMobileSettings settings = CLSApplication.getInstance()
                                                                                .getDaoFactory()
                                                                                .getDisplayMobileSettings();
                                // The settings are fetched and reloaded on every item render, so
                                // the size and the selected icon come from the stored settings at
                                // that moment, not from this editor's model.
                                settings.load();
                                Icon icon = (Icon) arg1;

                                if (oldPosition) {
                                    displaySize = settings.getOldPositionSize();
                                    oldIcon = settings.getOldPositionIcon();
                                }
                                else {
                                    displaySize = settings.getCurrentPositionSize();
                                    oldIcon = settings.getCurrentPositionIcon();
                                }

                                final BitmapDrawable image;
                                // This is the height limit used to decide how an icon is shown.
                                // For example, a MAX_SIZE of 64 gives 64 / 2 + 16 = 48.
                                final int listItemHeight = IconsXmlDao.MAX_SIZE / 2 + 16;

                                // When the item is the stored icon and the view has no layout
                                // params yet, it is converted with the third argument false; every
                                // other case passes true. The same test is repeated below for
                                // adjustViewBounds.
                                if (oldIcon.getId() == icon.getId() && itemView.getLayoutParams() == null) {
                                    image = iconContext.convert(icon, false, false);
                                }
                                else {
                                    image = iconContext.convert(icon, false, true);
                                }

                                // The image view's minimum size follows the configured display
                                // size whatever branch is taken below.
                                value.setMinimumHeight(displaySize);
                                value.setMinimumWidth(displaySize);
                                value.setAdjustViewBounds(false);

                                // Si l'icone dépasse la hauteur de l'item, elle est affichée en fond
                                if (listItemHeight >= image.getIntrinsicHeight()) {
                                    itemView.setMinimumHeight(listItemHeight);
                                    itemView.setMinimumWidth(listItemHeight);

                                    value.setImageDrawable(image);
                                    value.setVisibility(ImageView.VISIBLE);

                                    if (oldIcon.getId() == icon.getId() && itemView.getLayoutParams() == null) {
                                        value.setAdjustViewBounds(false);
                                    }
                                    else {
                                        value.setAdjustViewBounds(true);
                                    }

                                    // The background is cleared in case this item view was drawn
                                    // earlier through the else branch, which sets the image as the
                                    // background.
                                    itemView.setBackground(null);
                                }
                                else {
                                    value.setVisibility(ImageView.GONE);

                                    itemView.setBackground(image);
                                    itemView.setMinimumHeight(displaySize);
                                    itemView.setMinimumWidth(displaySize);
                                }
                                return itemView;
                            }
                        }
                );
            }
        }));

        // Label for the size slider. A value that is not an Integer, null included, is shown as 0.
        // getQuantityString picks the plural form from the count and also formats the count into
        // the text.
        mappings.put(component.getSizeCommand(), new SliderMapping(R.id.size, new Func<Object, String>() {
            @Override
            public String execute(Object arg) {
                Integer pictoSize;
                if (arg instanceof Integer) {
                    pictoSize = (Integer) arg;
                }
                else {
                    pictoSize = 0;
                }

                Resources resources = componentView.getContext().getResources();

                return resources.getQuantityString(R.plurals.pixel_value, pictoSize, pictoSize);
            }
        }, 20));
        // Color items are ColorEnum values. Rendering any item also shows or hides the whole color
        // spinner in this editor: it is hidden when the item's color equals Default's color. So
        // its visibility ends up set by the last item rendered.
        mappings.put(component.getColorCommand(), new SpinnerMapping(R.id.color, new Func<Void, ArrayAdapter<Object>>() {
            @Override
            public ArrayAdapter<Object> execute(Void aVoid) {
                return new CustomViewAdapter(componentView.getContext(), R.layout.color_item, new ArrayList<>(),
                        new Func2<Object, View, View>() {
                            @Override
                            public View execute(Object arg1, View itemView) {
                                View value = itemView.findViewById(R.id.c);
                                int color = ((ColorEnum) arg1).getColor();

                                if (color == ColorEnum.Default.getColor()) {
                                    componentView.findViewById(R.id.color).setVisibility(View.GONE);
                                }
                                else {
                                    componentView.findViewById(R.id.color).setVisibility(View.VISIBLE);
                                }

                                value.setBackgroundColor(color);
                                return itemView;
                            }
                        }
                );
            }
        }));

        // The view resolver looks only inside componentView, so the mapping ids are searched
        // within this editor alone.
        Mappings.applyMapping(mappings, new Func<ViewMapping, View>() {
            @Override
            public View execute(ViewMapping mapping) {
                return componentView.findViewById(mapping.getViewID());
            }
        });

        return componentView;
    }

    /**
     * Binds the zoom-level slider. Its label uses the map_styles_zoom_level plural, and a
     * non-Integer value is shown as zoom 0.
     */
    private static View bindComponentZoomLevel(DisplayMobileSettingsVM component, final View componentView) {
        LinkedHashMap<Object, ViewMapping> mappings= new LinkedHashMap<>();

        mappings.put(component.getEditZoomLevel(), new SliderMapping(R.id.zoomLevel, new Func<Object, String>() {
            @Override
            public String execute(Object arg) {
                Integer zoom;
                if (arg instanceof Integer) {
                    zoom = (Integer) arg;
                }
                else {
                    zoom = 0;
                }

                Resources resources = componentView.getContext().getResources();

                return resources.getQuantityString(R.plurals.map_styles_zoom_level, zoom, zoom);
            }
        }, 20));

        Mappings.applyMapping(mappings, new Func<ViewMapping, View>() {
            @Override
            public View execute(ViewMapping mapping) {
                return componentView.findViewById(mapping.getViewID());
            }
        });
        return componentView;
    }

    /**
     * Binds the trajectory editor: a title read from a string resource, a color spinner and a
     * thickness slider. Here the color items are plain Integer color values, not ColorEnum as in
     * the picto editor.
     */
    private static View bindComponentTrajectories(DisplayMobileSettingsVM component, final View componentView) {
        LinkedHashMap<Object, ViewMapping> mappings = new LinkedHashMap<>();

        // The mapping key is the title string itself, so the text shown is the resource value.
        mappings.put(componentView.getContext().getString(R.string.titre_trajectoires), new SimpleTextMapping(R.id.titletrajectories, R.id.title));

        mappings.put(component.getEditTrajectoryColor(), new SpinnerMapping(R.id.couleur, new Func<Void, ArrayAdapter<Object>>() {
            @Override
            public ArrayAdapter<Object> execute(Void aVoid) {
                return new CustomViewAdapter(componentView.getContext(), R.layout.color_item, new ArrayList<>(),
                        new Func2<Object, View, View>() {
                            @Override
                            public View execute(Object arg1, View itemView) {
                                // The cast requires every item of this spinner to be an Integer
                                // color; any other type throws ClassCastException.
                                itemView.findViewById(R.id.c).setBackgroundColor((Integer) arg1);
                                return itemView;
                            }
                        }
                );
            }
        }));

        // The thickness label uses the same pixel_value plural as the picto size, with non-Integer
        // values shown as 0.
        mappings.put(component.getEditTrajectoryThickness(), new SliderMapping(R.id.epaisseur, new Func<Object, String>() {
            @Override
            public String execute(Object arg) {
                Integer thickness;
                if (arg instanceof Integer) {
                    thickness = (Integer) arg;
                }
                else {
                    thickness = 0;
                }

                Resources resources = componentView.getContext().getResources();

                return resources.getQuantityString(R.plurals.pixel_value, thickness, thickness);
            }
        }, 5));

        Mappings.applyMapping(mappings, new Func<ViewMapping, View>() {
            @Override
            public View execute(ViewMapping mapping) {
                return componentView.findViewById(mapping.getViewID());
            }
        });
        return componentView;
    }

    /**
     * Binds two sub-views that share one layout, each holding a label and a spinner. Both spinners
     * list allPositionLabel one-way, and each one binds its selection two-way to its own property.
     * If createBinding throws NoSuchMethodException, it is logged and the bindings after that
     * point are skipped.
     */
    private static void bindComponentsPositionLabel(final DisplayMobileSettingsVM vm, final View panelView) {
        try {
            BindableSpinner spinner;
            TextView textView;

            Mappings.setNestedTitleText(panelView, R.id.titleMapStylesPositionLabel, R.string.title_map_styles_position_label_section);

            View viewLastPosition = panelView.findViewById(R.id.edit_last_position_label);
            // The spinner and text view are looked up inside their own sub-view, because both
            // sub-views use the same spinner_component and textview_component ids.
            spinner = viewLastPosition.findViewById(R.id.spinner_component);
            textView = viewLastPosition.findViewById(R.id.textview_component);
            textView.setText(panelView.getContext().getResources().getString(R.string.title_map_styles_last_position_label));
            spinner.getItemsSourceProperty().setBinding(Binding.createBinding(vm, "allPositionLabel", List.class, BindingModeEnum.OneWay));
            spinner.getSelectedItemProperty().setBinding(Binding.createBinding(vm, "selectedLastPositionLabel", String.class, BindingModeEnum.TwoWay));

            // The same steps as above, on the second sub-view; only the label text and the
            // selection property differ.
            View viewIntPosition = panelView.findViewById(R.id.edit_intermediate_position_label);
            spinner = viewIntPosition.findViewById(R.id.spinner_component);
            textView = viewIntPosition.findViewById(R.id.textview_component);
            textView.setText(panelView.getContext().getResources().getString(R.string.title_map_styles_intermediate_position_label));
            spinner.getItemsSourceProperty().setBinding(Binding.createBinding(vm, "allPositionLabel", List.class, BindingModeEnum.OneWay));
            spinner.getSelectedItemProperty().setBinding(Binding.createBinding(vm, "selectedIntermediatePositionLabel", String.class, BindingModeEnum.TwoWay));

        }
        catch (NoSuchMethodException e) {
            Log.e(EditMapStylesFragment.class.getSimpleName(), e.getMessage(), e);
        }
    }

    @Override
    protected int getMainViewLayout() {
        return R.layout.edit_map_styles_panel;
    }
}
