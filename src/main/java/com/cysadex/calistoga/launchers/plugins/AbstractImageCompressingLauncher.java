/*
 * Checks a picked item's byte size and, when an image exceeds the "max image size" preference,
 * decodes it downsampled, re-encodes it as a temporary JPEG and returns that file in place of the
 * original. onPickResult does this work and sets the result; the base class's onActivityResult
 * then finishes the activity. onCreate handles the follow-up POST_PICK action: an image gets a
 * thumbnail and is shown in ImageViewer, and any other item gets a history entry through
 * logHistory.
 */
package com.cysadex.calistoga.launchers.plugins;

import android.content.ContentResolver;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.res.AssetFileDescriptor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.webkit.MimeTypeMap;

import com.cysadex.calistoga.frontend.ImageViewer;
import com.cysadex.calistoga.util.FileUtils;
import com.cysadex.calistoga.util.LocalFiles;
import com.cysadex.calistoga.util.Logger;
import com.cysadex.calistoga.util.ThumbnailLoader;
import com.alrodor.client.R;
import com.alrodor.history.HistoryLogger;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * Activity that sends picked images.
 *
 * It checks the size of the image being sent. If this exceeds the configured
 * maximum image size the image is scaled down.
 */
public abstract class AbstractImageCompressingLauncher extends AbstractPickerLauncher {
	/**
	 * Called when an image is selected or shot. Scale the image down if necessary, and return
	 * it as the result.
	 */
	@Override
	protected void onPickResult(Intent result) {
		File outFile = null;
		InputStream in = null;
		AssetFileDescriptor afd = null;
		FileOutputStream out = null;
		try {
			ContentResolver resolver = getContentResolver();
			Uri data = result.getData();
	
			afd = resolver.openAssetFileDescriptor(data, "r");
			// The descriptor's length decides compression on its own, with no check of pixel size;
			// an unknown length (-1) never exceeds the limit, so that file passes through
			// unchanged.
			long nBytesExpected = afd.getLength();
			
			String maxImageSizeStr = PreferenceManager.getDefaultSharedPreferences(this).getString(
					"max image size",
					this.getString(R.string.preference_image_size_default));
			// The limit is a byte count kept as a string preference, falling back to the bundled
			// default string.
			long maxImageSize = Integer.parseInt(maxImageSizeStr);
			
			String mimeType = result.resolveType(resolver);
			// Some providers give no type, so it is guessed from the URI's extension and written
			// back onto the intent for the image check below and for the caller.
			if (null == mimeType) {
				Logger.verbose("AbstractImageCompressingLauncher", "compensate for null mime type");
				String extension = MimeTypeMap.getFileExtensionFromUrl(data.toString());
				MimeTypeMap mimetypemap = MimeTypeMap.getSingleton();
				mimeType = mimetypemap.getMimeTypeFromExtension(extension);
				result.setDataAndType(data, mimeType);
			}
			
			// All three must hold: too big, a known type, and an image type; otherwise the intent
			// is returned as it came.
			if (nBytesExpected > maxImageSize && null != mimeType && mimeType.startsWith("image/")) {
				Logger.info("AbstractImageCompressingLauncher", "Image file too big at " + nBytesExpected);
		
				BitmapFactory.Options options = new BitmapFactory.Options();
				// The integer ratio of bytes to limit is square-rooted, because pixel count falls
				// with the square of the sample size, then rounded to a power of two and doubled
				// once more. For example, 10,000,000 bytes against 1,000,000 gives ratio 10, sqrt
				// 3.16, log2 1.66, rounded 2, plus 1 is 3, so inSampleSize is 8; a ratio of 1
				// gives 2.
				options.inSampleSize = ((int) Math.pow(2.0, Math.round(Math.log(
						Math.sqrt((double) (nBytesExpected / maxImageSize))) / Math.log(2)) + 1));
				Logger.verbose("AbstractImageCompressingLauncher", "sample size " + options.inSampleSize);
				
				in = afd.createInputStream();
				// A null bitmap skips the rewrite, so the original intent is still returned with
				// RESULT_OK.
				Bitmap bitmap = BitmapFactory.decodeStream(in, null, options);
				if (null != bitmap) {
					Logger.verbose("AbstractImageCompressingLauncher", "original density " + bitmap.getDensity());
					Logger.verbose("AbstractImageCompressingLauncher", "width " + options.outWidth);
					Logger.verbose("AbstractImageCompressingLauncher", "height " + options.outHeight);
					
					outFile = LocalFiles.createTempFile(this, "image", "image/jpeg");
					
					out = new FileOutputStream(outFile);
					// The output is always JPEG at quality 100 whatever the source format, so the
					// size saving comes from downsampling.
					bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
					out.close();
					
					// Bitmap.compress writes no EXIF data, so the orientation tag is copied from
					// the source path; a failure here loses only rotation and does not stop the
					// send.
					try {
						ExifInterface oldExif = new ExifInterface(data.getPath());
						int	orientation = oldExif.getAttributeInt(ExifInterface.TAG_ORIENTATION, 0);
				    	Logger.verbose("AbstractImageCompressingLauncher", "orientation " + orientation);
				    	
				    	// 0 is the default for a missing tag, so nothing is written then.
				    	if (0 != orientation) {
				    		ExifInterface newExif = new ExifInterface(outFile.getPath());
				    		newExif.setAttribute(ExifInterface.TAG_ORIENTATION, String.valueOf(orientation));
					    	newExif.saveAttributes();
				    	}
					} catch (IOException e) {
						Logger.error("AbstractImageCompressingLauncher", "can't extract EXIF info", e);
					}
					
					result.setDataAndType(Uri.fromFile(outFile), "image/jpeg");
					Logger.verbose("AbstractImageCompressingLauncher", "file is now " + outFile.length());
				
					// If the incoming file was already marked for deletion, it is deleted now that
					// the copy replaces it, and the new temp file takes the same mark.
					if (result.getBooleanExtra("delete_file", false))
						FileUtils.deleteFile(data);
					result.putExtra("delete_file", true);
				}
			}
			// Both compressed and pass-through images reach this call.
			finishWithResult(RESULT_OK, result);
		} catch (IOException e) {
			// Any I/O failure, including opening the URI, tells the user and cancels the send.
			Logger.error("AbstractImageCompressingLauncher", "Error processing image file", e);
			showToast(getString(R.string.error_image_io, e.getLocalizedMessage()));
			cancel(0);
		}
		finally {
			if(afd!=null) {
				try {
					afd.close();
				} catch (IOException e) {}
			}
			if(out!=null) {
				try {
					out.close();
				} catch (IOException e) {}
			}
		}
	}

	/**
	 * Records the sent item in history with direction 1, the activity's label as app name and an
	 * optional thumbnail as icon; if the activity's own info can't be found, nothing is logged.
	 */
	final void logHistory(Intent result, Bitmap thumbnail) {
        Logger.verbose("AbstractImageCompressingLauncher", "Logging History entry");
        
        PackageManager pm = getPackageManager();
        ActivityInfo ai;
        
        try {
            ai = pm.getActivityInfo(getComponentName(), 0);
        } catch (final PackageManager.NameNotFoundException e) {
            return;
        }
        String appName = ai.loadLabel(pm).toString();
        HistoryLogger hl = new HistoryLogger(this);
        hl.setIntent(result);
        hl.setDirection(1);
        hl.setAppName(appName);
        hl.setPackageName(getPackageName());
        if (null != thumbnail) {
        	hl.setIcon(thumbnail);
        }
        hl.setComponentName(this.getComponentName());
        hl.setLongDesc(this.getString(R.string.launcher_send_image_long_desc, appName));
        hl.writeEntry(true);
    }

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		Intent intent = getIntent();
		
		String action = intent.getAction();
		Logger.verbose("AbstractImageCompressingLauncher", "Intent action is " + action);
		
		if ("com.alrodor.POST_PICK".equals(action)) {	
			// User's selected a file to send
			String type = intent.getType();
			if (null != type && type.startsWith("image/")) {
				// Here -1 marks a missing mode, unlike the base class's default of 0.
				int connectionMode = intent.getIntExtra("com.alrodor.connection_mode", -1);
				
				// Render a thumbnail of this image, then view it
				Intent viewIntent = new Intent(intent);
				viewIntent.setAction(Intent.ACTION_VIEW);
				viewIntent.setClass(this, ImageViewer.class);
				
				ThumbnailLoader loader = new ThumbnailLoader(intent.getData(), this);
				loader.createThumbnail(new LauncherCallback(this, viewIntent, connectionMode));
			} else {
				Logger.info("AbstractImageCompressingLauncher", "Intent is " + intent);
				// Non-image items get a history entry without a thumbnail, built as a view intent
				// on the original URI, and the activity finishes.
				Intent result = new Intent();
				result.setAction(Intent.ACTION_VIEW);
				result.setDataAndType(intent.getData(), type);
				logHistory(result, null);
				
				finish();
			}
		}
	}
}
