/*
 * Turns a resource id into a freshly built panel fragment and reports whether an id has one.
 * getFragment returns a new instance on every call, so callers never share a fragment.
 * fragmentExists lists the same thirteen ids, so both switches must be changed together when a
 * panel is added or removed.
 */
package fr.mellaren.mobility.myclsdroiddata.view.fragment;

import fr.mellaren.mobility.myclsdroiddata.R;

public class CLSPanelFactory implements IPanelFactory {


    @Override
    public PanelFragment getFragment(int id) {
        switch (id){

            case R.id.tool_mobile: return new DisplayMobilesFragment();
            case R.id.selection_periode: return new SelectionPeriodFragment();
            case R.id.selection_duration: return new SelectionDurationFragment();
            case R.id.selection_mobiles: return new SelectionMobilesFragment();
            case R.id.selection_purge: return new SelectionPurgeMobilesFragment();
            case R.id.edit_purge_auto: return new EditCacheAndPurgeFragment();
            case R.id.tool_layer: return new ManageLayersFragment();
            case R.id.update_layer: return new EditLayerFragment_();
            case R.id.tool_parameters: return new ParametersFragment();
            case R.id.edit_settings_app: return new EditSettingsAppFragment();
            case R.id.update_account: return new EditAccountFragment_();
            case R.id.edit_preload: return new EditPreloadFragment();
            case R.id.edit_map_styles: return new EditMapStylesFragment();
        }
        // Any id outside the thirteen cases yields null rather than an exception, so
        // fragmentExists can be checked first.
        return null;
    }

    @Override
    public boolean fragmentExists(int id) {
        switch (id){
            case R.id.tool_mobile:
            case R.id.selection_periode:
            case R.id.selection_duration:
            case R.id.selection_mobiles:
            case R.id.selection_purge:
            case R.id.edit_purge_auto:
            case R.id.tool_layer:
            case R.id.update_layer:
            case R.id.tool_parameters:
            case R.id.edit_settings_app:
            case R.id.update_account:
            case R.id.edit_preload:
            case R.id.edit_map_styles:
                // All thirteen cases fall through to this single true.
                return true;
        }
        return false;
    }

}
