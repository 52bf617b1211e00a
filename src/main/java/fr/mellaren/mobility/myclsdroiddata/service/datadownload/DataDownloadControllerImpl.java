/*
 * Decides when data is downloaded and schedules the next attempt. Network changes, alarms and boot
 * completion all go through executeDownloadTask under lockObject. When the network is available,
 * it runs the download task (except on boot) and passes the task's next interval to
 * planifyAlarmHandler; otherwise it schedules a one-day alarm. refresh adds a forced download,
 * guarded by isRefreshing, with an IS_REFRESHING change raised before and after it. The alarm
 * handler is used on every path, so it must be set before any event arrives.
 */
package fr.mellaren.mobility.myclsdroiddata.service.datadownload;

import com.jalrovel.android.framework.mvvm.events.IPropertyChangedEventHandler;
import com.jalrovel.android.framework.mvvm.events.NotifyPropertyChangedEvent;
import com.jalrovel.delegates.Func;

import fr.mellaren.mobility.myclsdroiddata.view.application.CLSApplication;

public class DataDownloadControllerImpl implements IDataDownloadController 
{
	private final Object lockObject = new Object();
	/**
	 * Kept apart from lockObject so a second refresh can check isRefreshing without waiting for a
	 * download that holds lockObject.
	 */
	private final Object refreshLock = new Object();
	
	public static final String IS_REFRESHING = "isRefreshing";
	
	protected IDataDownloadTask dataDownloadTask;
	/**
	 * Receives the delay in milliseconds until the next synchronization; its Boolean result is
	 * ignored.
	 */
	protected Func<Long, Boolean> planifyAlarmHandler;
	
	private boolean isRefreshing = false;
	/**
	 * Starts false, so until setNetworkAvailable(true) each event only schedules the one-day alarm
	 * and downloads nothing.
	 */
	private boolean networkAvailable = false;
	
	private final NotifyPropertyChangedEvent propertyChangedEvent = new NotifyPropertyChangedEvent();
	
	@Override
	public void addPropertyChangedEventHandler(IPropertyChangedEventHandler value) 
	{
		propertyChangedEvent.addListener(value);
	}

	@Override
	public void removePropertyChangedEventHandler(IPropertyChangedEventHandler value) 
	{
		propertyChangedEvent.removeListener(value);
	}

	@Override
	public void dispose() 
	{
		propertyChangedEvent.dispose();
	}

	@Override
	public void networkStateChanged(int idNetwotkType)
	{
		executeDownloadTask(true, false, idNetwotkType);
	}

	@Override
	public boolean getIsRefreshing() 
	{
		return isRefreshing;		
	}
	
	private void executeDownloadTask(boolean isBackground, boolean forceSynchronization, int idNetwotkType)
	{
		synchronized (lockObject) 
		{
			// One day, in milliseconds
			long millisecondsTimeout = 86400000L;
			
			if (networkAvailable)
			{
				// Boot completion passes false here, so no download runs, but the task's interval
				// still sets the next alarm.
				if (isBackground)
				{
					CLSApplication.getInstance().getPositionProvider().setRefreshing(true);
					
					// Execute background task
					dataDownloadTask.execute(forceSynchronization, idNetwotkType);
				}
				
				millisecondsTimeout = dataDownloadTask.getNextSynchronizationInterval();
				
				// Zero or positive intervals are kept. For example, -1 becomes 86400000, an alarm
				// one day later, while 600000 schedules one ten minutes later.
				if (millisecondsTimeout <= -1L)
				{
					millisecondsTimeout = 86400000L;
				}
			}
			planifyAlarmHandler.execute(millisecondsTimeout);
		}
	}

	@Override
	public void alarmReceived(int idNetwotkType) 
	{
		executeDownloadTask(true, false, idNetwotkType);
	}
	
	@Override
	public void refresh(int idNetwotkType) 
	{
		executeRefresh(idNetwotkType);
	}

	@Override
	public void setNetworkAvailable(boolean networkAvailable)
	{
		if (networkAvailable != this.networkAvailable)
		{
			this.networkAvailable = networkAvailable;
		}
	}
	
	void executeRefresh(int idNetwotkType) 
	{
		boolean alreadyRefreshing = false;
		
		synchronized (refreshLock) 
		{
			// A refresh that arrives while another is running returns at once, without downloading
			// or notifying.
			if (!isRefreshing)
			{
				isRefreshing = true;
			}
			else
			{
				alreadyRefreshing = true;
			}
		}
		
		if (!alreadyRefreshing)
		{
			notifyRefresh();
			executeDownloadTask(true, true, idNetwotkType);
			
			synchronized (refreshLock) 
			{
				if (isRefreshing == true) 
				{
					isRefreshing = false;
				}
			}
			notifyRefresh();
		}
	}

	void notifyRefresh()
	{
		propertyChangedEvent.raiseEvent(this, IS_REFRESHING);
	}
	
	@Override
	public void bootCompleteReceived(int idNetwotkType) 
	{
		executeDownloadTask(false, false, idNetwotkType);
	}

	@Override
	public void setDataDownloadTask(IDataDownloadTask dataDownloadTask)
	{
		this.dataDownloadTask = dataDownloadTask;
	}

	@Override
	public void setPlanifyAlarmHandler(Func<Long, Boolean> planifyAlarmHandler) 
	{
		this.planifyAlarmHandler = planifyAlarmHandler;
	}
}
