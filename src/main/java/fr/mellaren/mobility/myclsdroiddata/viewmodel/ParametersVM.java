/*
 * Settings panel view model that holds two child view models, one for general parameters and one
 * for account management. Their commands are registered in one SelectionGroup, and unselect is
 * handed to that group. Each setter removes the previous child's commands before adding the new
 * child's, so the group holds only the current children's commands. The close command forwards to
 * the close-request callback. dispose releases the event, any child that was set and the close
 * command.
 */
package fr.mellaren.mobility.myclsdroiddata.viewmodel;

import android.content.Context;
import android.graphics.drawable.Drawable;

import com.jalrovel.android.framework.mvvm.SelectionGroup;
import com.jalrovel.android.framework.mvvm.commands.CommandWithIconVM;
import com.jalrovel.android.framework.mvvm.commands.VMFactory;
import com.jalrovel.android.framework.mvvm.events.IPropertyChangedEventHandler;
import com.jalrovel.android.framework.mvvm.events.NotifyPropertyChangedEvent;
import com.jalrovel.delegates.Action;
import com.jalrovel.delegates.ICommand;

import fr.mellaren.mobility.myclsdroiddata.R;
import fr.mellaren.mobility.myclsdroiddata.view.application.PositionProvider;

public class ParametersVM implements IPanelViewModel {


	private GeneralsParametersVM parametresGeneraux;
	private ManageAccountsVM accountsManagement;
	private CommandWithIconVM<Drawable> closeCommand;
	private NotifyPropertyChangedEvent propertyChangedEvent = new NotifyPropertyChangedEvent();
	private Action<Object> closeRequestCallback;
	private SelectionGroup selectionGroup;
	private Context context;
	private PositionProvider positionProvider;

	public ParametersVM(Context context,PositionProvider positionProvider){
		selectionGroup = new SelectionGroup();
		this.context = context;
		this.positionProvider = positionProvider;
		
	}

	
	
	
	public GeneralsParametersVM getParametresGeneraux() {
		return parametresGeneraux;
	}


	/**
	 * Removes the four commands of the old child before the swap, so a replaced child's commands
	 * do not stay in the group. Passing null only removes them.
	 */
	public void setParametresGeneraux(GeneralsParametersVM parametresGeneraux) {
		if(this.parametresGeneraux != null){
			selectionGroup.remove(this.parametresGeneraux.getSettingsCommand());
			selectionGroup.remove(this.parametresGeneraux.getPictogrammesCommand());
			selectionGroup.remove(this.parametresGeneraux.getPurgeAutoConfigCommand());
			selectionGroup.remove(this.parametresGeneraux.getPreloadCommand());
		}
		
		this.parametresGeneraux = parametresGeneraux;
		
		if(this.parametresGeneraux != null){
			selectionGroup.add(this.parametresGeneraux.getSettingsCommand());
			selectionGroup.add(this.parametresGeneraux.getPictogrammesCommand());
			selectionGroup.add(this.parametresGeneraux.getPurgeAutoConfigCommand());
			selectionGroup.add(this.parametresGeneraux.getPreloadCommand());
		}
		
		
	}

	public ManageAccountsVM getManagementAccounts() {
		return accountsManagement;
	}


	/**
	 * Same swap as setParametresGeneraux, but with the single create-account command.
	 */
	public void setAccountsManagement(ManageAccountsVM accountsManagement) {
		
		if(this.accountsManagement != null){
			selectionGroup.remove(this.accountsManagement.getCreateAccountCommand());
		}
		
		this.accountsManagement = accountsManagement;
		
		if(this.accountsManagement != null){
			selectionGroup.add(this.accountsManagement.getCreateAccountCommand());
		}
		
	}
	
	
	
	public void unselect() {
		
		selectionGroup.unselect();
	}
	
	/**
	 * Created on first request and reused. Executing it does nothing until setCloseRequest has
	 * supplied a callback.
	 */
	public CommandWithIconVM<Drawable> getCloseCommand() {
		
		if(closeCommand == null){
			closeCommand = new VMFactory().createCommandWithIconFromResource(R.string.fermer, R.string.empty, 0, context);
			closeCommand.setCommand(new ICommand() {
				
				@Override
				public void execute(Object parameter) {
					if(closeRequestCallback != null){
						closeRequestCallback.execute(null);
					}
					
				}
				
				@Override
				public Boolean canExecute(Object parameter) {
					return true;
				}
			});
		}
		return closeCommand;
	}
	
	
	
	

	@Override
	public void setCloseRequest(Action<Object> closeRequestCallback) {
		this.closeRequestCallback = closeRequestCallback;
		
	}

	@Override
	public void addPropertyChangedEventHandler(IPropertyChangedEventHandler listener) {
		propertyChangedEvent.addListener(listener);
		
	}

	@Override
	public void removePropertyChangedEventHandler(IPropertyChangedEventHandler listener) {
		propertyChangedEvent.removeListener(listener);
		
	}

	/**
	 * Nothing is saved, so restoring brings back no state.
	 */
	@Override
	public IViewModelMemento getMemento() {
		return ArrayMemento.toViewModelMemento(new Object[0]);
	}

	@Override
	public void restoreStateFromMemento(IViewModelMemento memento) {
		ArrayMemento.fromMemento(memento);
		
	}

	/**
	 * accountsManagement must be set before this is called, because it is used without a null
	 * check. Listeners are notified before the accounts refresh.
	 */
	@Override
	public void doRefresh() {
		propertyChangedEvent.raiseEvent(this, null);
		accountsManagement.doRefresh();
	}

	/**
	 * The event is disposed first, so no notification reaches listeners while the children are
	 * released.
	 */
	@Override
	public void dispose() {
		propertyChangedEvent.dispose();
		if(parametresGeneraux != null){
			parametresGeneraux.dispose();
		}
		
		if(accountsManagement != null){
			accountsManagement.dispose();
		}
		
		if(closeCommand != null){
			closeCommand.dispose();
		}
	}

}
