package com.cysadex.calistoga.service.analytics;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.IBinder;

import com.cysadex.calistoga.util.Logger;
import com.cysadex.calistoga.util.ThreadSafeObjectPool;

import java.util.UUID;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.ScheduledThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * A service that moves analytics events from the queue into the database and
 * uploads the database to the server.
 *
 * The service runs its tasks off the UI thread on a single-threaded scheduled
 * executor, so that just one task runs at any given time.
 */
public class AnalyticsService extends Service {
    private static AnalyticsConstants queueState
        = new AnalyticsConstants();

    //
    // Per-instance state
    //

    /** The number of processing tasks that are queued but not yet started */
    AtomicInteger pendingProcessTasks = new AtomicInteger();

    /** The number of uploads queued or running at the moment */
    AtomicInteger activeUploads = new AtomicInteger();

    /** The client owned by this service */
    AnalyticsClient client;

    /** The database owned by this service */
    AnalyticsDbAdapter database;

    /** A handler that posts back to the main thread */
    Handler handler;

    /** The client's unique ID.  The client creates a UUID the very first time
     * it runs, and this is passed to the uploader. */
    String clientUuid;

    /** True if events are being moved from the queue into the database. */
    public volatile boolean processing;

    /** The pool of event objects to which processed events are released */
    ThreadSafeObjectPool uploader;

    /** The queue of events that have been added but not processed. */
    BlockingQueue eventQueue;

    /** The single-threaded executor on which all of the service's work runs */
    private static ScheduledThreadPoolExecutor executor;

    static {
        // There is one worker thread, so tasks run one at a time in the order they were submitted.
        // The executor is static, so every instance of the service shares it.
        executor = new ScheduledThreadPoolExecutor(1);
    }

    /** The binder by means of which the orchestrator communicates with the
     * service. */
    private AnalyticsBinder binder = new AnalyticsBinder(this);

    /** The task to process the queue. */
    private Runnable processQueueTask = new QueueProcessingTask(this);

    /** Run a task on the service's executor.
     * @param task the task to be queued.
     */
    static void execute(Runnable task) {
        executor.execute(task);
    }

    /**
     * Set the pool to which event objects used by the service are released.
     * @param uploader the pool to which event objects used by the service
     * are released.
     */
    final void setUploader(ThreadSafeObjectPool uploader) {
        this.uploader = uploader;
    }

    /**
     * Set the queue used to hold events the client creates
     *
     * @param eventQueue the queue holding events the client has created
     */
    final void setEventQueue(BlockingQueue eventQueue) {
        this.eventQueue = eventQueue;
    }

    /**
     * True if the service is idle and can be unbound.
     *
     * @return whether the service has no processing to do.
     */
    public final boolean isIdle() {
        // The service is idle only when no processing task is waiting and none is running.
        // QueueProcessingTask sets the flag before it decrements the count, so there is never a
        // moment when both read as idle.
        return (pendingProcessTasks.get() == 0 && processing == false);
    }

    /**
     * This asks the service to queue up a task to process the queue 10 seconds
     * in the future, unless such a task is already pending, so that events
     * arriving close together are processed together.
     */
    public final void scheduleQueueProcessing() {
        Logger.verbose("AnalyticsService", "Asked to process queue");
        // Only one delayed processing task is queued at a time. Events that arrive within the 10
        // seconds are drained by that same task.
        if (pendingProcessTasks.get() <= 0) {
            Logger.verbose("AnalyticsService", "Queueing a task to process queue");
            executor.schedule(processQueueTask, 10, TimeUnit.SECONDS);
            pendingProcessTasks.incrementAndGet();
        }
    }

    /** Schedule the dump task. */
    public final void scheduleDumpTask() {
        Logger.info("AnalyticsService", "Queueing the dump task");
        AnalyticsDumpTask task = new AnalyticsDumpTask(this);
        executor.execute(task);
        Logger.info("AnalyticsService", "Dump task queued");
    }

    //
    // The service lifecycle.
    //

    @Override
    public IBinder onBind(Intent arg0) {
        Logger.info("AnalyticsService", "AnalyticsService bound");
        return binder;
    }

    @Override
    public void onCreate() {
        Logger.info("AnalyticsService", "AnalyticsService created");
        super.onCreate();

        // onCreate runs on the main thread, so anything posted to this handler also runs there.
        this.handler = new Handler();

        client = new AnalyticsClient(this);
        database = new AnalyticsDbAdapterImpl(client);

        SharedPreferences preferences =
            client.getSharedPreferences("analytics", Context.MODE_PRIVATE);

        // The UUID is kept in the private "analytics" preferences file. It is generated only when
        // absent, so it is reused across restarts.
        clientUuid = preferences.getString("uuid", null);
        if (clientUuid == null) {
            SharedPreferences.Editor editor = preferences.edit();
            clientUuid = UUID.randomUUID().toString();
            editor.putString("uuid",  clientUuid);
            // commit writes synchronously, so the UUID is stored before anything uses it.
            editor.commit();
        }
        Logger.verbose("AnalyticsService", "Client UUID: " + clientUuid);
    }

    @Override
    public void onDestroy() {
        Logger.info("AnalyticsService", "AnalyticsService onDestroy");
        database.close();
        super.onDestroy();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        Logger.info("AnalyticsService", "Asked to upload the analytics database");
        // If the extra is missing, the upload is unforced.
        boolean force = intent.getBooleanExtra("force upload", false);

        // Queue a task to process the queue and the task to upload the events
        // in the database.  The single-threaded executor runs them one at a
        // time.
        Runnable queueTask = processQueueTask;
        // The processing task is queued ahead of the upload task. Events already queued therefore
        // reach the database before it is uploaded.
        executor.execute(queueTask);
        // The count goes up so that isIdle reports busy until the task starts.
        pendingProcessTasks.incrementAndGet();

        Runnable uploadTask = new UploadTask(this, force);
        executor.execute(uploadTask);
        // UploadCompletionTask decrements this on the main thread and stops the service when it
        // reaches zero.
        activeUploads.incrementAndGet();

        // If the service is killed, it is not restarted until the next start request, such as the
        // repeating alarm.
        return Service.START_NOT_STICKY;
    }

    @Override
    public boolean onUnbind(Intent intent) {
        Logger.info("AnalyticsService", "AnalyticsService unbound");
        // Returning false means onRebind is not called for later binds.
        return false;
    }
}
