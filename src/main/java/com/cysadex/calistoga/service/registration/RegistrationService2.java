package com.cysadex.calistoga.service.registration;

import android.content.Context;

import com.cysadex.calistoga.settings.ServerConfig;
import com.cysadex.calistoga.service.base.ServiceContext;
import com.alrodor.client.R;

public final class RegistrationService2 extends ServiceContext {
	private ProfileUploadHttpLayer uploadLayer;
	private ProfileUploader profileUploader;
	
	public RegistrationService2(Context context) {
		super(context);
	}

	@Override
	protected final void initialize() {
		// ProfileUploader reads getUploadLayer() in its constructor, so the upload layer must be
		// created before it.
		super.initialize();
		uploadLayer = new ProfileUploadHttpLayer(this);
		profileUploader = new ProfileUploader(this);
	}

	@Override
	public final String getHost() {
		// The host is the activation_host resource formatted with the current server environment.
		return getString(R.string.activation_host, ServerConfig
				.getHostSuffix(this));
	}
	
	public final ProfileUploadHttpLayer getUploadLayer() {
		return uploadLayer;
	}
	
	public final ProfileUploader getProfileUploader() {
		return profileUploader;
	}
	
}
