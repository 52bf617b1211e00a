/*
 * Reuses the mobile selection panel to choose mobiles to purge. The constructor swaps in the purge
 * title and a very large limit. createViewModel builds the view model with 2 where the base passes
 * 1, and it doesn't read the configured limit, so the constructor's value stays in force.
 */
package fr.mellaren.mobility.myclsdroiddata.view.fragment;

import android.os.Bundle;

import fr.mellaren.mobility.myclsdroiddata.R;
import fr.mellaren.mobility.myclsdroiddata.model.dao.IDaoFactory;
import fr.mellaren.mobility.myclsdroiddata.view.application.CLSApplication;
import fr.mellaren.mobility.myclsdroiddata.viewmodel.IPanelViewModel;
import fr.mellaren.mobility.myclsdroiddata.viewmodel.SelectionMobilesVM;

public class SelectionPurgeMobilesFragment extends SelectionMobilesFragment {

    public SelectionPurgeMobilesFragment() {
        titleDisplaySelectedMobiles = R.string.titre_purger_mobiles;
        // At this size the limit can't be reached in practice, so "all" checks every row.
        maxMobiles = 10000000;
    }

    @Override
    protected IPanelViewModel createViewModel(Bundle savedInstanceState) {
        IDaoFactory daoFactory = CLSApplication.getInstance().getDaoFactory();
        SelectionMobilesVM viewModel = new SelectionMobilesVM(getContext(), daoFactory.getDaoMobiles(), daoFactory.getDisplayMobileSettings(),
                CLSApplication.getInstance().getPositionProvider(), daoFactory.getDaoPositions(), 2,daoFactory.getDaoAccounts());
        // Without this registration the title count would stay at its bind-time value.
        viewModel.addPropertyChangedEventHandler(checkedHandler);
        return viewModel;
    }


}
