package com.cysadex.calistoga.service.smssend;

import android.content.Context;

import com.cysadex.calistoga.settings.ServerConfig;
import com.cysadex.calistoga.service.base.ServiceContext;
import com.cysadex.calistoga.service.ToastHandler;
import com.alrodor.client.R;

/**
 * Service to facilitate sending of messages with media attachments over SMS.
 *
 */
public final class SmsSendContext extends ServiceContext {
	private PersistentUploadHttpLayer httpLayer;
	private SendItemsDao sendItemsDao;
	private SmsSender pendingUploads;
	private ServiceStateListener stateListener;
	private SmsSendSyncer syncRunner;
	private SmsSendNotifier deliveryManager;
	private AlarmScheduler alarmScheduler;
	private SentSmsRecorder sentRecorder;
	private ToastHandler statusWatcher;

	public SmsSendContext(Context context) {
		super(context);
	}

	/**
	 * Getters return null until init runs. SmsSendSyncer is constructed after every other
	 * collaborator.
	 */
	@Override
	protected final void initialize() {
		super.initialize();
		httpLayer = new PersistentUploadHttpLayer(this);
		sendItemsDao = new SendItemsDao(this);
		pendingUploads = new SmsSender(this);
		// ServiceStateListener registers with the telephony service in its constructor, so
		// creating this context starts listening.
		stateListener = new ServiceStateListener(this);
		alarmScheduler = new AlarmScheduler(this);
		deliveryManager = new SmsSendNotifier(this);
		sentRecorder = new SentSmsRecorder(this);
		statusWatcher = new ToastHandler(this);
		syncRunner = new SmsSendSyncer(this);
	}

	@Override
	public final String getHost() {
		// The host is the storage_host resource formatted with the current server environment.
		return getString(R.string.storage_host, ServerConfig
				.getHostSuffix(this));
	}

	public final PersistentUploadHttpLayer getHttpLayer() {
		return httpLayer;
	}

	public final SendItemsDao getSendItemsDao() {
		return sendItemsDao;
	}

	public final SmsSender getPendingUploads() {
		return pendingUploads;
	}

	public final ServiceStateListener getStateListener() {
		return stateListener;
	}

	public final SmsSendSyncer getSyncRunner() {
		return syncRunner;
	}

	public final SmsSendNotifier getDeliveryManager() {
		return deliveryManager;
	}

	public final AlarmScheduler getAlarmScheduler() {
		return alarmScheduler;
	}

	public final SentSmsRecorder getSentRecorder() {
		return sentRecorder;
	}

	public final ToastHandler getStatusWatcher() {
		return statusWatcher;
	} 
}
