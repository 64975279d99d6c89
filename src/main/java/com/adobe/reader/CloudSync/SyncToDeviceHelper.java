/*
 * Runs an on-demand sync of cloud content to the device through the RMSDK sync workflow, off the
 * UI thread. startSync launches an AsyncTask that calls syncOnDemand, which creates a workflow
 * with a callback and hands its start to the RMSDK executor. The callback notes failure in
 * mIsSuccess and, on completion, saves the current UTC time as the user's last sync time and
 * releases the handle. A nonzero handle marks a sync in progress, so a new one can start only
 * after the previous one reports done.
 */
package com.adobe.reader.CloudSync;

import android.os.AsyncTask;

import com.adobe.reader.AppStates;
import com.adobe.reader.activation.Activation;
import com.adobe.reader.rmsdk.RMSDK_API;
import com.adobe.reader.rmsdk.Types;
import com.adobe.reader.utils.MulticastDelegate;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.TimeZone;

public class SyncToDeviceHelper
{
	/**
	 * Native workflow handle; zero means no sync is running, and syncOnDemand will not start
	 * another while it is nonzero.
	 */
	private long mSwHandle = 0L;
	/**
	 * Set false by an S2D_FAIL state and back to true at each start; read on S2D_DONE to decide
	 * whether to record the sync time.
	 */
	private boolean mIsSuccess = true;
	private static SyncToDeviceHelper instance;

	private void resetSyncToDeviceHandle()
	{
		if (mSwHandle != 0L)
		{
			RMSDK_API.synctodevice_releaseWorkflow(mSwHandle);
			mSwHandle = 0L;
		}
	}

	public void startSync()
	{
		new SyncInBackgroud().execute();
		
	}

	class SyncInBackgroud extends AsyncTask
	{
		@Override
		protected Object doInBackground(Object[] params)
		{
			syncOnDemand();
			return null;
		}
	}

	class SynctoDeviceWorkflowCallback extends MulticastDelegate
	{
		@Override
		public synchronized void invoke(int nIndex, long sequenceId,
				Object clientData, Object param)
		{
			// nIndex is used directly as the enum ordinal, so the native state numbering must
			// match the enum order.
			Types.SYNCTODEVICE_STATE state = Types.SYNCTODEVICE_STATE.values()[nIndex];

			if (state == Types.SYNCTODEVICE_STATE.S2D_DONE)
			{
				if(mIsSuccess)
				{
					Date date = new Date();

					// The literal +00:00 suffix is correct only because the next line sets the
					// formatter's zone to UTC.
					SimpleDateFormat simpleDateFormat = new SimpleDateFormat(
							"yyyy-MM-dd'T'HH:mm:ss'+00:00'");
					simpleDateFormat.setTimeZone(TimeZone.getTimeZone("UTC"));
					String user = Activation.getComputerDefaultUserID();
					if(user != null)
					{
						AppStates.sharedAppStates().setLastSyncTime(user,simpleDateFormat.format(date));
					}
				}
				// The handle is released on done even after a failure, which is what lets the next
				// sync start.
				resetSyncToDeviceHandle();
			}
			else if(state == Types.SYNCTODEVICE_STATE.S2D_FAIL)
			{
				mIsSuccess = false;
			}
		}
	}

	private void syncOnDemand()
	{
		boolean isAutoSyncenabled = AppStates.sharedAppStates().getIsSync();
		
		// A sync starts only when the sync setting is on and no workflow is active.
		if (mSwHandle == 0L && isAutoSyncenabled)
		{	

			final String uuid = Activation.getComputerDefaultUserID();
				
				if(uuid!=null)
				{
					mSwHandle = RMSDK_API.synctodevice_createWorkflow(new SynctoDeviceWorkflowCallback());
				
					if (mSwHandle != 0L)
					{
						// The last sync time stored for this user is passed as the start date; a
						// successful run overwrites it on S2D_DONE.
						final String startDate = AppStates.sharedAppStates().getLastSyncTime(uuid);
						final boolean isAutoDownloadEnabled =AppStates.sharedAppStates().getIsAutoDownloadEnabled();
						
						// Reset before starting so a failure from an earlier run does not block
						// recording this run's time.
						mIsSuccess = true;

						RMSDK_API.getExecutor().execute(new Runnable() {

							public void run()
							{

								RMSDK_API.synctodevice_startWorkflow(mSwHandle, Types.SYNCTODEVICE_WORKFLOWS.FW_SYNCTODEVICE.getNumVal(),uuid, 
										startDate, "", isAutoDownloadEnabled);
							}

						});

					}
				}
		}

	}
	

}
