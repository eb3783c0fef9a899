/*
 * Wraps the application context and is the object the frontend uses to reach its host and shared
 * helpers. The constructor casts the given context to DrawerHost, so any other context throws
 * ClassCastException. It then builds the launcher, TopActivityFinder, PhoneNumberUtils2 and
 * RegistrationStore with this wrapper, and takes WorkaroundFactory from getInstance. Each host
 * method forwards to a single DrawerHost call, getDialogs builds a new WebPluginDatabase on every
 * call, and getHelper creates its ApiKeyValidator on first use.
 */
package com.cysadex.calistoga.frontend;

import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;

import com.cysadex.calistoga.launchers.LauncherManager;
import com.cysadex.calistoga.launchers.web.WebPluginDatabase;
import com.cysadex.calistoga.launchers.web.WebPluginRepository;
import com.cysadex.calistoga.service.registration.RegistrationStore;
import com.cysadex.calistoga.util.ApiKeyValidator;
import com.cysadex.calistoga.util.PhoneNumberUtils2;
import com.cysadex.calistoga.util.TopActivityFinder;
import com.cysadex.calistoga.util.WorkaroundFactory;

public final class FrontendContext extends ContextWrapper
{
	private DrawerHost host;
	private LauncherManager launcher;
	private WorkaroundFactory settings;
	private TopActivityFinder utils;
	private PhoneNumberUtils2 notifications;
	private RegistrationStore registration;
	private ApiKeyValidator helper;

	public FrontendContext(final Context appContext)
	{
		super(appContext);
		this.host = (DrawerHost) appContext;
		this.launcher = new LauncherManager(this);
		this.settings = WorkaroundFactory.getInstance(this);
		this.utils = new TopActivityFinder(this);
		this.notifications = new PhoneNumberUtils2(this);
        this.registration = new RegistrationStore(this);
	}

	public void closeHost()
	{
		this.host.closeDrawer();
	}

	public void startHostActivityForResult(final Intent intent, final int requestCode)
	{
		this.host.startActivityForResult(intent, requestCode);
	}

	public void notifyHost(final String name)
	{
		this.host.setActivityName(name);
	}

	public void refreshHost()
	{
		this.host.openDrawer();
	}

	public void stopHost()
	{
		this.host.showSettings();
	}

	public LauncherManager getLauncher()
	{
		return this.launcher;
	}

	/**
	 * Not cached: each call returns a fresh WebPluginDatabase.
	 */
	public WebPluginRepository getDialogs()
	{
		return new WebPluginDatabase(this);
	}

	/**
	 * Synchronized, so concurrent first calls still create just one ApiKeyValidator and every
	 * caller gets that same instance.
	 */
	public synchronized ApiKeyValidator getHelper()
	{
		if (this.helper == null)
		{
			this.helper = new ApiKeyValidator(this);
		}
		return this.helper;
	}

	public void showHostDialog()
	{
		this.host.showLocation();
	}

	public TopActivityFinder getUtils()
	{
		return this.utils;
	}

	public PhoneNumberUtils2 getNotifications()
	{
		return this.notifications;
	}

    public RegistrationStore getRegistration()
    {
        return this.registration;
    }
}
