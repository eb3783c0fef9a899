package com.cysadex.calistoga.service;

import android.content.Context;
import android.util.Log;

import com.cysadex.calistoga.frontend.dialog.DialogController;
import com.cysadex.calistoga.handler.HandlerManager;
import com.cysadex.calistoga.service.net.HandlerStore;
import com.cysadex.calistoga.service.net.KeepAlivePinger;
import com.cysadex.calistoga.service.comms.SecretStore;
import com.cysadex.calistoga.service.handoff.PhoneBluetoothServer;
import com.cysadex.calistoga.service.sender.SenderDispatcher;
import com.cysadex.calistoga.settings.ServerConfig;
import com.cysadex.calistoga.util.ApiKeyValidator;
import com.cysadex.calistoga.util.WorkaroundFactory;
import com.cysadex.calistoga.service.c2dm.PushRegistrar;

import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import com.alrodor.client.R;

/**
 * Service context that creates and holds the service's collaborators.
 */
public final class ServiceContext extends com.cysadex.calistoga.service.base.ServiceContext
{
    private WorkaroundFactory settings;

    private ApiKeyValidator networkMonitor;

    private DialogController dialogs;

    private ToastHandler toaster;

    private SecretStore sessions;

    private HttpLayer layer;

    private SendingHttpLayer sendingLayer;

    private HandlerStore callHandler;

    private Backoff backoff;

    private LocalCapabilities capabilities;

    private CallStatusNotifier NOTIFIER;

    private ServiceStateTracker stateTracker;

    private OverlayManager overlayManager;

    private LeakyBucket leakyBucket;

    private HandlerManager handlerManager;

    private ServiceDialogFactory dialogFactory;

    private AuthSendFile authSendFile;

    private PhoneBluetoothServer handoffState;

    private KeepAlivePinger pendingQueue;

    private SenderDispatcher storage;

    private StatusNotifier registry;

    private Registrar registrar;

    private ScheduledExecutorService scheduler;

    private PushRegistrar connectionManager;

    
    /**
     * The constructor builds no collaborators; they are all created in initialize().
     */
    public ServiceContext(Context app)
    {
        super(app);
        Log.d("ServiceContext", "New service context");
    }


    @Override
    protected void initialize()
    {
        // Base setup runs before any collaborator is built, since each one is handed this context.
        super.initialize();

        backoff = new Backoff();
        // Created before initializeComponents(), so the sessions store is already set when that
        // runs.
        sessions = new SecretStore(this);
        initializeComponents();
        layer = new HttpLayer(this);
        // Must stay before the SendingHttpLayer below: its constructor caches
        // getKeepAlivePinger(), which would still be null if this line came later.
        pendingQueue = new KeepAlivePinger(this);
        sendingLayer = new SendingHttpLayer(this);
        toaster = new ToastHandler(this);
        stateTracker = new ServiceStateTracker(this);
        callHandler = new HandlerStore(this);
        capabilities = new LocalCapabilities(this);
        overlayManager = new OverlayManager(this);
        NOTIFIER = new CallStatusNotifier(this);
        handlerManager = new HandlerManager(this);
        settings = WorkaroundFactory.getInstance(this);
        networkMonitor = new ApiKeyValidator(this);
        // Drains 10 entries per second and holds at most 40.
        leakyBucket = new LeakyBucket(10, 40);
        // The factory must exist before the DialogController that is built from it on the next
        // line.
        dialogFactory = new ServiceDialogFactory(this);
        dialogs = new DialogController(dialogFactory, 2);
        authSendFile = new AuthSendFile(this);
        handoffState = new PhoneBluetoothServer();
        storage = new SenderDispatcher(this);
        registry = new StatusNotifier(this);
        registrar = new Registrar(this);
        scheduler = Executors.newSingleThreadScheduledExecutor();
        connectionManager = new PushRegistrar(this);
    }


    @Override
    public String getHost()
    {
        // The conveyor host is the string resource formatted with the configured server host as
        // its argument.
        return getString(R.string.conveyor_host, ServerConfig.getHostSuffix(this));
    }

    /**
     * Each getter returns null until initialize() has run.
     */
    public HttpLayer getHttpLayer()
    {
        return this.layer;
    }

    public SendingHttpLayer getSendingLayer()
    {
        return this.sendingLayer;
    }

    public ToastHandler getToaster()
    {
        return toaster;
    }

    public ServiceStateTracker getStateTracker()
    {
        return stateTracker;
    }

    public HandlerStore getCallHandler()
    {
        return callHandler;
    }


    public CallStatusNotifier getNotifier()
    {
        return NOTIFIER;
    }


    public OverlayManager getOverlayManager()
    {
        return overlayManager;
    }


    public Backoff getBackoff()
    {
        return backoff;
    }


    public HandlerManager getHandlerHub()
    {
        return handlerManager;
    }


    @Override
    public SecretStore getSessions()
    {
        return sessions;
    }


    public LocalCapabilities getCapabilities()
    {
        return capabilities;
    }


    public WorkaroundFactory getSettings()
    {
        return settings;
    }


    public ApiKeyValidator getNetworkMonitor()
    {
        return networkMonitor;
    }


    public KeepAlivePinger getKeepAlivePinger()
    {
        return pendingQueue;
    }


    public LeakyBucket getLeakyBucket()
    {
        return leakyBucket;
    }


    public DialogController getDialogs()
    {
        return dialogs;
    }


    public AuthSendFile getAuthSendFile()
    {
        return authSendFile;
    }


    public PhoneBluetoothServer getHandoffState()
    {
        return handoffState;
    }


    public SenderDispatcher getStorage()
    {
        return storage;
    }


    public StatusNotifier getRegistry()
    {
        return registry;
    }


    public Registrar getRegistrar()
    {
        return registrar;
    }


    public ScheduledExecutorService getScheduler()
    {
        return scheduler;
    }


    public PushRegistrar getConnectionManager()
    {
        return connectionManager;
    }
}
