/*
 * Handles received vCards. The file is stored with a fixed name under a "VCard" folder, its
 * contact name is parsed, and a ContactReceivedDialog is started with that name and the file's
 * Uri. viewFile registers this object as the listener of a VcardNameHandler, so onNameParsed runs
 * either from the parser or directly with null when reading fails. onNameParsed then reads the Uri
 * that viewFile saved.
 */
package com.cysadex.calistoga.handler;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.cysadex.calistoga.vcard.VcardListener;
import com.cysadex.calistoga.vcard.VcardName;
import com.cysadex.calistoga.vcard.VcardNameHandler;
import com.cysadex.calistoga.vcard.VcardReader;
import com.cysadex.calistoga.frontend.dialog.ContactReceivedDialog;
import com.cysadex.calistoga.service.ServiceContext;
import com.cysadex.calistoga.util.LocalFiles;
import com.cysadex.calistoga.util.Logger;
import com.cysadex.calistoga.util.WorkaroundFactory;
import com.alrodor.client.R;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.net.URI;
import java.net.URISyntaxException;

public final class VcardFileHandler extends GenericFileHandler implements
VcardListener {

  private WorkaroundFactory contactStore = null;
  private Uri fileUri;

  public VcardFileHandler(ServiceContext service) {
    super(service);
    this.contactStore = service.getSettings();
  }

  /**
   * Converts a file Uri to a File through java.net.URI; a syntax error gives null.
   */
  private static File toFile(Uri uri) {
    File file;
    try {
      file = new File(new URI(uri.toString()));
    } catch (URISyntaxException e) {
      Logger.error("VcardFileHandler", "Could not obtain file from Uri");
      file = null;
    }
    return file;
  }

  @Override
  protected final File getStorageDirectory(Context context) {
    return new File(LocalFiles.getLocalFilesDir(context), "VCard");
  }

  @Override
  protected final File createTempFile(File dir, String filename){
    // Creates the folder if needed and ignores the given name, so every import uses the same
    // imported_vcard.vcf path.
    dir.mkdirs();
    return new File(dir, "imported_vcard.vcf");
  }

  @Override
  public final String getMimeType() {
    return "text/x-vcard";
  }

  @Override
  public final void viewFile(Uri uri, String mimeType) {      
    File uriFile = toFile(uri);
    // Saved before parsing because onNameParsed reads it.
    this.fileUri = uri;
    try {
      VcardReader reader = new VcardReader();
      InputStream inputStream = new FileInputStream(uriFile);    
      VcardNameHandler handler = new VcardNameHandler();
      handler.setListener(this);
      reader.parse(inputStream, handler);	      	      
    } catch (Exception e) {			
      Logger.verbose("VcardFileHandler", "Failed to parse vcard for name");
      onNameParsed((VcardName)null);
    }	   
  }

  @Override
  public final void onNameParsed(VcardName vcardName) {
    clearProgress();
    String parsedName;
    if(vcardName == null){
      parsedName = service.getResources().getString(R.string.unknown_contact_name);
    }
    else{
      parsedName = vcardName.getName();
    }

    Intent intent = new Intent(service, ContactReceivedDialog.class);
    intent.putExtra("contact_received_name", parsedName);
    intent.putExtra("contact_received_uri", fileUri);
    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
    launchIntent(intent);
  }
}
