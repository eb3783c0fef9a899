package com.cysadex.calistoga.util.db;

import android.app.Activity;
import android.app.ProgressDialog;
import android.os.Bundle;
import android.os.Environment;
import android.widget.Toast;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * Util activity for debugging, which copies out the current contents of the
 * calistoga data directory, which can be quite large
 */
public class CopyOutActivity extends Activity {

	/**
	 * Helper function to copy a non-top-level file or directory into another
	 * non-top-level file or slot, which isn't necessarily the same name.
	 * @param fromFile The non-top-level file or directory to copy
	 * @param toFile The path to which to copy it, including fromFile name
	 */
	private void copyRecursive(File fromFile, File toFile) {
		// If mkdir fails, for example because the target already exists, the directory's contents
		// are not copied.
		if (fromFile.isDirectory()) {
			if (toFile.mkdir()) {
				String contents[] = fromFile.list();
				for (String dir_child : contents) {
					copyRecursive(new File(fromFile, dir_child), new File(toFile, dir_child));
				}
			}
		} else {
			copyFile(fromFile, toFile);
		}
	}
	
	/**
	 * Helper function to copy a non-top-level file or directory from one
	 * top-level directory to another
	 * 
	 * @param toCopy The child of fromDir to copy to toDir
	 * @param fromDir The top-level directory to copy from
	 * @param toDir The top-level directory to copy out to
	 */
	final void copyChild(String toCopy, File fromDir, File toDir) {
		// The child keeps its name under the target, e.g. fromDir/databases is copied to
		// toDir/databases.
		copyRecursive(new File(fromDir, toCopy), new File(toDir, toCopy));
	}
	
	/**
	 * Helper function to copy a leaf node from one file to another.
	 * Errors are printed, not thrown.
	 */
	private static void copyFile(File fromFile, File toFile) {
		BufferedInputStream from = null;
		BufferedOutputStream to = null;
		
		try {
			from = new BufferedInputStream(new FileInputStream(fromFile), 8192);
			to = new BufferedOutputStream(new FileOutputStream(toFile), 8192);
			
			/* Copy a block at a time */
			byte DATA[] = new byte[8192];
			int count;
			// A read may return fewer than 8192 bytes, so only count bytes are written each time.
			// -1 marks the end of the input.
			while ((count = from.read(DATA, 0, 8192)) != -1) {
				to.write(DATA, 0, count);
			}
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			// The streams are closed even when the copy failed part way.
			try {
				if (from != null) {
					from.close();
				}
				if (to != null) {
					to.close();
				}
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		
	}
	
	/**
	 * Overloads the onCreate method from the Activity superclass to
	 * prepare the copy-out directory on external storage and start the copy
	 *
	 * @param savedInstanceState Android's way of letting us save/restore
	 *        the state of an activity. Unused by this class.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		String state = Environment.getExternalStorageState();
		// Only MEDIA_MOUNTED means the card is mounted for writing. A read-only mount reports a
		// different state.
		if (!Environment.MEDIA_MOUNTED.equals(state)) {
			Toast.makeText(this, "SD card not writable", Toast.LENGTH_LONG).show();
			finish();
		} else {
			/* Copy everything from the data directory out to the sdcard */
			
			boolean failed = false;
			File toDirectory = null;
			File sdRoot = Environment.getExternalStorageDirectory();
			
			File privateDir = new File(sdRoot, "alrodor-private");
					
			// This passes when the path already is a directory, or when it did not exist and mkdir
			// created it.
			if (!(privateDir.exists() ? privateDir.isDirectory() : privateDir.mkdir())) {
				/* The directory doesn't exist and we couldn't make it, or it
				 * isn't a directory and we couldn't make it a directory.
				 * Either way, we're screwed.
				 */
				failed = true;
			} else {
				/* Everything goes under the files directory. If one is already
				 * present, rename it after its last modification time and make
				 * a fresh one; otherwise just make one.
				 */
				toDirectory = new File(privateDir, "files");
				String newDirectoryName;
				if (toDirectory.exists()) {
					long fileTime = toDirectory.lastModified();
					// The old directory is renamed to
					// files.<month>-<day>-<year>_<hour>.<minute>.<second> of its last change. kk
					// gives hours 1-24, and earlier copies are kept.
					SimpleDateFormat format = new SimpleDateFormat("'files.'MMM-dd-yy_kk.mm.ss");
					newDirectoryName = format.format(new Date(fileTime));
					// If the rename fails, for example because a copy with the same timestamp
					// exists, the copy-out is abandoned.
					failed = !toDirectory.renameTo(new File(privateDir, newDirectoryName));
					if (!failed) {
						toDirectory.mkdir();
					}
				} else {
					toDirectory.mkdir();
				}
			}
			
			if (failed) {
				Toast.makeText(this, "Failed to open copyout dir", Toast.LENGTH_LONG).show();
				finish();
			} else {
				// The indeterminate dialog stays up until CopyOutTask finishes and dismisses it.
				ProgressDialog progDiag = ProgressDialog.show(this, "Copyout", "Copying files...", true);
				new CopyOutTask(CopyOutActivity.this, progDiag).execute(toDirectory);
			}
			
		}
	}
}
