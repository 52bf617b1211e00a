/*
 * A base class for panel fragments that each own a view model tied to the life of their view.
 * onCreateView inflates the subclass layout and discards any existing view model.
 * onActivityCreated asks the subclass for a new view model, and setViewModel gives it the close
 * callback and calls bindViewModel. onDestroyView disposes the view model. The host must set the
 * open and close callbacks and any arguments before onActivityCreated. The helpers bind the shared
 * button bars, run work through an AsyncTask and build confirmation dialogs that look up the
 * activity lazily.
 */
package fr.mellaren.mobility.myclsdroiddata.view.fragment;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.jalrovel.android.framework.mvvm.commands.CommandWithIconVM;
import com.jalrovel.android.utils.DialogHelper;
import com.jalrovel.delegates.Action;
import com.jalrovel.delegates.Action2;
import com.jalrovel.delegates.Action3;
import com.jalrovel.delegates.Func;

import fr.mellaren.mobility.myclsdroiddata.R;
import fr.mellaren.mobility.myclsdroiddata.view.activity.panel.PanelRequest;
import fr.mellaren.mobility.myclsdroiddata.view.mappings.Mappings;
import fr.mellaren.mobility.myclsdroiddata.viewmodel.IPanelViewModel;

import java.io.Serializable;

public abstract class PanelFragment extends Fragment {
	
	/**
	 * This is the Bundle key that onSaveInstanceState uses to store the view model's memento.
	 * Nothing in this class reads it back.
	 */
	public static final String VM_MEMENTO = "vmMemento";

	private IPanelViewModel viewModel;
	protected View mainView;
	private Action<PanelRequest> openRequest;
	private Action<Object> closeRequestCallback;
    protected Object[] parameters;
    /**
     * This flag is set in onPause, so onResume refreshes the view model only when coming back from
     * a pause, not on the first resume.
     */
    private boolean inPause = false;


	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// A view model left over from an earlier view is disposed here. setViewModel(null)
		// disposes it without binding anything.
		if (getViewModel() != null) {
			setViewModel(null);
		}
		mainView = inflater.inflate(getMainViewLayout(), container, false);
		mainView.setBackgroundColor(getActivity().getResources().getColor(R.color.fond_panel));
		return mainView;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		// The view model is created here, after onCreateView has set mainView, so setViewModel
		// binds it to the view straight away.
		setViewModel(createViewModel(savedInstanceState));
		super.onActivityCreated(savedInstanceState);
	}

    @Override
    public void onResume() {
        super.onResume();
        if(inPause && getViewModel() != null){
            getViewModel().doRefresh();
            inPause = false;
        }
    }

    @Override
    public void onPause() {
        inPause = true;
        super.onPause();

    }

    @Override
	public void onSaveInstanceState(Bundle outState) {
		IPanelViewModel vm = getViewModel();
		if (vm != null) {
			Serializable memento = vm.getMemento();
			outState.putSerializable(VM_MEMENTO, memento);
		}
		super.onSaveInstanceState(outState);
	}

	@Override
	public void onDestroyView() {
		// mainView is cleared first, so a later setViewModel cannot bind to the view that is being
		// destroyed.
		mainView = null;
		if (viewModel != null) {
			viewModel.dispose();
			viewModel = null;
		}
		super.onDestroyView();
	}

	protected IPanelViewModel getViewModel() {
		return viewModel;
	}

	/**
	 * Any previous view model is always disposed first. Passing null only disposes. A non-null
	 * view model gets the close callback before bindViewModel runs, and is bound only if mainView
	 * exists.
	 */
	protected final void setViewModel(IPanelViewModel viewModel) {
        if (this.viewModel != null) {
            this.viewModel.dispose();
            this.viewModel = null;
        }
		this.viewModel = viewModel;
		if (viewModel != null) {
			// The callback is copied at this moment. Calling setCloseRequestCallback later does
			// not reach a view model that already exists.
			viewModel.setCloseRequest(getCloseRequestCallback());
			if (mainView != null) {
				bindViewModel(this.viewModel, mainView);
			}
		}
	}

	protected abstract int getMainViewLayout();

	protected abstract IPanelViewModel createViewModel(Bundle savedInstanceState);

	protected abstract void bindViewModel(IPanelViewModel viewModel, View mainView);

	public Action<PanelRequest> getOpenRequest() {
		return openRequest;
	}

	public void setOpenRequest(Action<PanelRequest> ouvrirPanel) {
		this.openRequest = ouvrirPanel;
	}

	public Action<Object> getCloseRequestCallback() {
		return closeRequestCallback;
	}

	public void setCloseRequestCallback(Action<Object> closeRequest) {
		this.closeRequestCallback = closeRequest;
	}

	/**
	 * The arguments are stored before the check, so they are kept even when the exception is
	 * thrown. Callers must set them before onActivityCreated creates the view model.
	 */
	public void setViewModelArgs(Object[] parameters) {
		this.parameters = parameters;
		if(this.viewModel != null){
			throw new RuntimeException("view model already created");
		}
	}
	
	/**
	 * The onUnselect hook runs only while a view model exists, so subclasses can rely on
	 * getViewModel() returning a value there.
	 */
	public final void unselect(){
		if(viewModel!=null)
			onUnselect();
	}
	
	protected void onUnselect(){
		
	}

	protected void bindCancelSave(CommandWithIconVM<Drawable> cancelCommand,
			CommandWithIconVM<Drawable> saveCommand) {
		// Layouts without a validcancel view skip the binding without an error. The two helpers
		// below work the same way.
		final View validcancelView = mainView.findViewById(R.id.validcancel);
		if (validcancelView != null) {
			Mappings.bindCancelValidate(cancelCommand, saveCommand, validcancelView);
		}
	}
	
	protected void bindCancelDeleteSave(CommandWithIconVM<Drawable> cancelCommand,
			CommandWithIconVM<Drawable> saveCommand, CommandWithIconVM<Drawable> deleteCommand) {
		final View validcancelView = mainView.findViewById(R.id.validcancel);
		if (validcancelView != null) {
			Mappings.bindCancelSaveDelete(cancelCommand, saveCommand, deleteCommand, validcancelView);
		}
	}
	
	protected void bindCancelDeleteSaveCopy(CommandWithIconVM<Drawable> cancelCommand,
			CommandWithIconVM<Drawable> saveCommand, CommandWithIconVM<Drawable> deleteCommand, 
			CommandWithIconVM<Drawable> copyCommand) {
		final View validcancelView = mainView.findViewById(R.id.validcancel);
		if (validcancelView != null) {
			Mappings.bindCancelSaveDeleteCopy(cancelCommand, saveCommand, deleteCommand, copyCommand, validcancelView);
		}
	}

	/**
	 * A null command leaves the close button unbound. mainView must still exist, so this is only
	 * valid during binding.
	 */
	protected void bindCloseButton(CommandWithIconVM<Drawable> closeCommand){
		if(closeCommand != null){
			Mappings.bindClose(closeCommand, mainView);
		}
	}

	/**
	 * pre runs on the UI thread in onPreExecute, background runs on a worker thread, and post runs
	 * on the UI thread afterward. Any null step is skipped, and the Integer argument 1 is never
	 * read.
	 */
	public static final Action3<Action<Void>, Action<Void>, Action<Void>> ASYNC_HANDLER = new Action3<Action<Void>, Action<Void>, Action<Void>>() {
		@Override
		public void execute(final Action<Void> pre, final Action<Void> background, final Action<Void> post) {
			new AsyncTask<Integer, Void, Void>() {
				@Override
				protected void onPreExecute() {
					if (pre != null) {
						pre.execute(null);
					}
				}

				@Override
				protected Void doInBackground(Integer... params) {
					if (background != null) {
						background.execute(null);
					}
					return null;
				}

				@Override
				protected void onPostExecute(Void result) {
					if (post != null) {
						post.execute(null);
					}
				}
			}.execute(1);
		}
	};
	
	/**
	 * The context factory calls getActivity when the confirmation is shown, not when this action
	 * is built, so it gets the current activity at that time.
	 */
	protected Action2<String, Action<Void>> getValidationRequestAction(){
		return DialogHelper.getConfirmActionRequest(new Func<Void, Context>() {
			@Override
			public Context execute(Void input) {
				return PanelFragment.this.getActivity();
			}
		});
	}
	
	@Override
	public Context getContext() {
		// This returns the hosting activity, or null when the fragment is not attached.
		FragmentActivity activity = getActivity();
		if (activity != null)
			return activity;
		else
			return null;
	}

    public void refreshView() {
        if(getViewModel() != null)
            getViewModel().doRefresh();
    }

	/**
	 * Each call to the returned Func looks up the context again, so a holder never keeps an
	 * activity instance it got earlier.
	 */
	protected Func<Void, Context> getContextFactory(){
		return new Func<Void, Context>() {
			@Override
			public Context execute(Void input) {
				return PanelFragment.this.getContext();
			}
		};
	}
}
