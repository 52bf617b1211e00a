package fr.mellaren.mobility.myclsdroiddata.service.datadownload;

import com.jalrovel.android.framework.mvvm.events.INotifyPropertyChanged;
import com.jalrovel.delegates.Func;

/**
 * Entry points for each event that can start a download: network change, boot, alarm and manual
 * refresh. Refresh-state changes are announced through INotifyPropertyChanged. The network type
 * argument is passed on to the task when a download runs.
 */
public interface IDataDownloadController extends INotifyPropertyChanged 
{	
	/**
	 * Prevents data download controller of a network state change.
	 * @param idNetwotkType Network type.
	 */
	public void networkStateChanged(int idNetwotkType);
	
	/**
	 * Prevents data download controller that a boot complete event has been received.
	 */
	public void bootCompleteReceived(int idNetwotkType);
	
	/**
	 * Gets the parameter indicating if synchronization is active.
	 * @return True if synchronization is active or False.
	 */
	public boolean getIsRefreshing();

	/**
	 * Prevents data download controller that an alarm has been received.
	 */
	public void alarmReceived(int idNetwotkType);
	
	/**
	 * Prevents data download interface that a specific refresh is requested for this application.
	 * @param idNetwotkType Network type.
	 */
	public void refresh(int idNetwotkType);
	
	/**
	 * Set data download task.
	 * @param dataDownloadTask Data download task.
	 */
	public void setDataDownloadTask(IDataDownloadTask dataDownloadTask);

	/**
	 * Sets the planify alarm handler.
	 * @param planifyAlarmHandler Planify alarm handler.
	 */
	public void setPlanifyAlarmHandler(Func<Long, Boolean> planifyAlarmHandler);

	/**
	 * Set the parameter indicating if network is available or not.
	 * @param networkAvailable True if network is available, False otherwise.
	 */
	public void setNetworkAvailable(boolean networkAvailable);	
}
