package com.cysadex.calistoga.launchers.plugins;

import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;

import com.cysadex.calistoga.util.FileUtils;
import com.cysadex.calistoga.util.LocalFiles;
import com.cysadex.calistoga.util.Logger;
import com.alrodor.client.R;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

public class CameraLauncher extends AbstractImageCompressingLauncher {
	/**
	 * The URI where the camera should store the captured image.
	 */
	
	private Uri outputUri;

	/***
	 * Create a new empty output image file
	 * 
	 * @return the newly created File
	 * @throws IOException
	 */
	private File createImageFile() throws IOException {
		return LocalFiles.createTempFile(this, "image", "image/jpeg");
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// A recreated activity still waits for the camera started before, which writes here.
		if (savedInstanceState != null) {
			outputUri = savedInstanceState.getParcelable("outputUri");
		}
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putParcelable("outputUri", outputUri);
	}

	@Override
	protected final Intent createPickerIntent() {
		try {
    		// If the temporary file cannot be created, the camera gets no EXTRA_OUTPUT and may
    		// return only a small bitmap in the "data" extra.
    		outputUri = Uri.fromFile(createImageFile());
    	} catch (IOException e) {
			outputUri = null;
    	}
	
		Intent cameraIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
		if (null != outputUri) {
			cameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, outputUri);
		}
		return cameraIntent;
	}

	@Override
	protected final void onPickResult(Intent intent) {
		Logger.verbose("CameraLauncher", "handleResult " + intent);
		Uri data;
		// A null intent, or one with neither a URI nor a bitmap, means the camera wrote to
		// outputUri and returned nothing else.
		if (intent != null && (intent.getData() != null
				|| intent.getParcelableExtra("data") != null || outputUri == null)) {
			data = intent.getData();
		} else {
			data = outputUri;
			intent = new Intent();
			intent.setDataAndType(data, "image/jpeg");
		}
		
		// When there is no URI, the bitmap from the "data" extra is saved to a new temporary JPEG.
		if (null == data) {
			Logger.verbose("CameraLauncher", "Save bitmap extra");
			Bitmap bm = intent.getParcelableExtra("data");
			if (null == bm) {
				Logger.warning("CameraLauncher", "no bitmap or uri on result");
				this.setResult(RESULT_CANCELED);
				// The result is cancelled, and the base image processing is skipped.
				return;
			}
			File target = null;
			FileOutputStream fos;
			try {
				target = createImageFile();
				fos = new FileOutputStream(target);
			} catch (IOException e) {
				Logger.error("CameraLauncher", "IOException geting output stream for " + target, e);
				showToast(getString(R.string.error_image_io, e.getLocalizedMessage()));
				this.setResult(RESULT_CANCELED);
				return;
			}
			
			if (bm.compress(Bitmap.CompressFormat.JPEG, 100, fos)) {
				Logger.verbose("CameraLauncher", "bitmap written out to " + target);
				intent.setDataAndType(Uri.fromFile(target), "image/jpeg");
				// The saved bitmap is a temporary file, so it is marked for deletion after
				// sending.
				intent.putExtra("delete_file", true);

				// The camera's output file is no longer needed
				if (null != outputUri) {		
					// Any camera output file is deleted once the bitmap copy exists.
					FileUtils.deleteFile(outputUri);
					outputUri = null;
				}
			}
		}

		// Do the standard image processing
		super.onPickResult(intent);
	}
}
