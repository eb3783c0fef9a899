package com.cysadex.calistoga.frontend.doodle;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.ContentResolver;
import android.content.Intent;
import android.content.res.AssetFileDescriptor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.webkit.MimeTypeMap;
import android.widget.TextView;

import com.cysadex.calistoga.analytics.Analytics;
import com.cysadex.calistoga.frontend.AutoCloseHelper;
import com.cysadex.calistoga.frontend.ImageRotationHelper;
import com.cysadex.calistoga.handler.MediaScanClient;
import com.cysadex.calistoga.util.FileUtils;
import com.cysadex.calistoga.util.IntPair;
import com.cysadex.calistoga.util.Logger;
import com.cysadex.calistoga.util.SingleChoiceDialog;
import com.alrodor.client.R;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Doodle screen: four menu bars open single-choice dialogs, and a behavior chosen from the
 * connection mode drives the session. Each side saves files under sequence numbers of one parity.
 */
public class DoodleActivity extends Activity
{
  // Private data.
  private TextView colorView;
  private TextView strokeWidthView;
  private TextView typeView;
  private TextView fileView;

  SingleChoiceDialog colorMenu;
  private SingleChoiceDialog strokeWidthMenu;
  SingleChoiceDialog typeMenu;
  private SingleChoiceDialog fileMenu;

  private AutoCloseHelper actionHelper;

  BaseDoodleController behavior;

  int connectionMode;

  DoodleView doodleView;
 
  /**
   * Starts at 1 and only moves up: advanceSequenceNumber raises it, and the two check methods only
   * adopt larger values.
   */
  int fileSequenceNumber = 1;

  ProgressDialog imagePendingDialog;

  /**
   * False until setSequenceParity runs; it also picks the default color in applyDefaultColor.
   */
  boolean useOddSequenceNumbers;

  String pendingFileName;

  final ImageRotationHelper imageScaler = new ImageRotationHelper();
  
  // The name we use to log to the console for this class.
  private static final String TAG = "DoodleActivity";

  /**
   * Scale a bitmap to maximize the view it will be displayed in.
   * We use a max dimension of 512.
   * @param bitmap bitmap to be scaled; may be null.
   * @return scaled bitmap; null indicates an error.
   */
  Bitmap scaleBitmap(Bitmap bitmap)
  {
    Bitmap result = null;
    if (bitmap == null)
    {
      Logger.info(TAG, "Cannot scale null bitmap");
    }
    else
    {
      // The image may be wider than it is tall or vice versa.
      // So we use the smallest dimension of each to size the image within the view.
      int viewWidth = doodleView.getWidth();
      int viewHeight = doodleView.getHeight();
      // Needs a laid-out view: a zero width or height makes targetSize and scale 0. loadImage
      // defers loading until the view has a size.
      int viewSize = Math.min(viewWidth, viewHeight);
      int imageWidth = bitmap.getWidth();
      int imageHeight = bitmap.getHeight();
      int imageSize = Math.min(imageWidth, imageHeight);

      // Always scale down as much as is necessary to fit the image in the view.
      // However, for image files larger than that we want to limit it further.
      // Here we decide on the image size to which we want to scale.
      // For image files that are smaller than what we want, we don't scale.
      int targetSize = Math.min(viewSize, imageSize);
      // targetSize never exceeds imageSize, so scale is at most 1 and images are never enlarged.
      // E.g. view 720x1280, image 2000x1500: min(720, 1500, 512) = 512, scale 512/1500 ≈ 0.34.
      targetSize = Math.min(targetSize, 512);

      // Calculate the scale which we want to apply to the image and its dimensions.
      float scale = ((float)targetSize / (float)imageSize);

      Logger.verbose(TAG, "view size: width=" + viewWidth + ", height=" + viewHeight);
      Logger.verbose(TAG, "original bitmap size: width=" + imageWidth + ", height=" + imageHeight);

      int rotation = imageScaler.getRotation(imageWidth, imageHeight);

      Matrix transform = new Matrix();
      transform.setScale(scale, scale);
      // -1 from getRotation means no rotation; preRotate makes the rotation apply before the
      // scale.
      if (rotation != -1)
      {
        transform.preRotate(rotation);
      }

      // Scale the bitmap using the above matrix to apply the scaling and rotation.
      result = Bitmap.createBitmap(bitmap, 0, 0, imageWidth, imageHeight, transform, false);
      // The source is recycled here unless it was returned as the result, so callers must not use
      // the bitmap they passed in after this call.
      if (result != bitmap)
      {
        bitmap.recycle();
      }
      Logger.verbose(TAG, "scaled bitmap size: width=" + result.getWidth() + ", height=" + result.getHeight());

      // Configure our ImageView to scale the bitmap up to fit the largest possible size
      doodleView.setImageMatrix(createFitMatrix(result.getWidth(), result.getHeight(), viewWidth, viewHeight));
      doodleView.setImageBitmap(result);
    }
    return result;
  }

  /**
   * Load the image indicated by the given URI into an ImageView.
   * Note that this load API applies down-scaling to the image.  The down-scaling factor is hard coded.
   *
   * @param imageUri the URI referencing the image to load.
   * @return the bitmap, or {@code null} if it could not be loaded for some reason.
   */
  Bitmap loadScaledBitmap(Uri imageUri)
  {
    Logger.verbose(TAG, "Scaling bitmap from URI: " + imageUri);

    Bitmap bitmap = null;
    ContentResolver resolver = getContentResolver();
    AssetFileDescriptor stream = null;

    // Set before decoding, because scaleBitmap later asks imageScaler for this image's rotation.
    imageScaler.setImageUri(imageUri);
    imageScaler.measureTarget(doodleView);
    imageScaler.setRotationEnabled(true);

    try
    {
      // 512*512 pixels; larger images are subsampled while decoding.
      int MaxImageDoodleBox = 262144;
      // From the documentation:
      // The function returns null if the image could not be decoded, or,
      // if options.inJustDecodeBounds is true, if the image could not be obtained from the stream.
      stream = resolver.openAssetFileDescriptor(imageUri, "r");

      BitmapFactory.Options o = new BitmapFactory.Options();

      o.inJustDecodeBounds = true;
      // A bounds-only decode fills outWidth and outHeight without allocating pixels. It consumes
      // the stream, so the stream is closed and reopened for the real decode.
      BitmapFactory.decodeStream(stream.createInputStream(), null, o);
      stream.close();
      stream = resolver.openAssetFileDescriptor(imageUri, "r");

      Logger.verbose(TAG, "image " + o.outWidth + "x" + o.outHeight);
      
      long imgSize = o.outWidth * o.outHeight;
      // RGB_565 uses 2 bytes per pixel and drops alpha, half the memory of ARGB_8888.
      o.inPreferredConfig = Bitmap.Config.RGB_565 ;
      o.inJustDecodeBounds = false;

      // Before we decode the image determine a rough power-of-two sample size.
      if (imgSize > MaxImageDoodleBox)
      {
        Logger.info(TAG, "Image file too big at " + imgSize);
        // Sample size is 2^(round(log2(sqrt(ratio))) + 1), with the ratio truncated by integer
        // division. E.g. 4000x3000: 12,000,000/262144 = 45, sqrt 6.7, log2 2.75, rounds to 3,
        // sample 16, about 250x187. Just over the limit the ratio is 1, giving sample 2.
        int factor   = (int)Math.round((Math.log(Math.sqrt(imgSize/MaxImageDoodleBox)) / Math.log(2)));
        o.inSampleSize = (int)Math.pow(2.0, factor + 1);
        Logger.verbose(TAG, "Scaling with sample size " + o.inSampleSize);
      }
      else
      {
        Logger.info(TAG, "Image file is not too large, so not scaling: " + imgSize);
      }

      // Null if the data cannot be decoded; scaleBitmap then logs this and returns null.
      bitmap = BitmapFactory.decodeStream(stream.createInputStream(), null, o);
    }
    catch (IOException e)
    {
      // On an I/O failure bitmap stays null, so the method returns null.
      Logger.error(TAG, "Error processing image file", e);
    }
    finally
    {
      try
      {
        // Close failures are ignored; any bitmap has already been decoded by now.
        if (stream != null)
          stream.close();
      }
      catch (IOException e)
      {
      }
    }

    return scaleBitmap(bitmap);
  }

  /**
   * Creates a {@link Matrix} which maps a 1024x1024 square onto a square centred in the view,
   * whose side is the view width for images wider than tall and the view height otherwise,
   * keeping the proportions ("CENTER").
   *
   * @param imgWidth the width of the bitmap, in pixels
   * @param imgHeight the height of the bitmap, in pixels
   * @param width the width of the view, in pixels
   * @param height the height of the view, in pixels
   * @return the matrix
   */
  static Matrix createFitMatrix(int imgWidth, int imgHeight, int width, int height)
  {
    // A fixed 1024 square, whatever the bitmap's size; imgWidth and imgHeight only choose the side
    // of the target square.
    RectF src = new RectF(0, 0, 1024, 1024);
    int largestSize = imgWidth > imgHeight ? width : height;
    // E.g. a 720x1280 view with a wider image: side 720, dst (0, 280, 720, 1000). A wider image in
    // a 1280x720 view gives side 1280 and a dst top of -280, past the view's edge.
    RectF dst = new RectF((width - largestSize) / 2, (height - largestSize) / 2, (width + largestSize) / 2, (largestSize + height) / 2);
    Matrix matrix = new Matrix();
    matrix.setRectToRect(src, dst, Matrix.ScaleToFit.CENTER);
    return matrix;
  }

  /**
   * Saves a bitmap to a file on disk.
   * @param bitmap the bitmap to save.
   * @param sendMessage true to also hand the saved file to the media scanner.
   * @return the file to which we saved, or {@code null} in the case of failure.
   */
  private File saveBitmapToFile(Bitmap bitmap, boolean sendMessage)
  {
    File storagePath = Environment.getExternalStorageDirectory();
    File file = null;
    File bestGuessDir = new File(storagePath, "download/");
    // Falls back to the external storage root when it has no download directory.
    if (!bestGuessDir.exists())
    {
      Logger.warning(TAG, "Download directory does not exist!  Using root instead.");
    }
    else
    {
      storagePath = bestGuessDir;
    }

    try
    {
      // createTempFile makes a new file with a unique name, so saves never overwrite each other;
      // the extension comes from the JPEG MIME type.
      file = File.createTempFile("Doodle",
                                 "." + MimeTypeMap.getSingleton().getExtensionFromMimeType("image/jpeg"),
                                 storagePath);
      Logger.verbose(TAG, "saving as image file: file=" + file.getPath());

      FileOutputStream bitmapFile = new FileOutputStream(file);
      // Quality 100 is the highest JPEG quality; the finally closes the file even if compress
      // throws.
      try
      {
        bitmap.compress(Bitmap.CompressFormat.JPEG, 100, bitmapFile);
      }
      finally
      {
        bitmapFile.close();
      }

      // Hand the saved file to the media scanner
      if (sendMessage)
      {
        new MediaScanClient(getApplicationContext(), file.getPath(), "image/jpeg");
      }
    }
    catch (IOException e)
    {
      // Any I/O failure, whether creating, writing or closing the file, returns null.
      Logger.error(TAG, "Failed to create image output file: exception=" + e.toString());
      file = null;
    }
    return file;
  }

  /**
   * Saves a bitmap to a file on disk, always handing it to the media scanner.
   * @param bitmap the bitmap to save.
   * @param sendMessage not used.
   * @return the file to which we saved, or {@code null} in the case of failure.
   */
  File saveBitmap(Bitmap bitmap, boolean sendMessage)
  {
    return saveBitmapToFile(bitmap, true);
  }

  /**
   * Saves the current drawing to a file on disk.
   * @param sendMessage true to also hand the saved file to the media scanner.
   * @return the file to which we saved, or {@code null} if nothing was saved.
   */
  File saveDrawing(boolean sendMessage)
  {
    // captureDrawing can return null, and nothing is saved then.
    Bitmap drawing = captureDrawing();
    File file;
    if (drawing == null)
    {
      file = null;
    }
    else
    {
      file = saveBitmapToFile(drawing, sendMessage);
      // Released only after saving, since this recycles the bitmap and destroys the view's cache.
      releaseDrawing(drawing);
    }
    return file;
  }

  /**
   * Get the last characters of a string.
   * @param text the string to take substring from
   * @param numChars the number of characters
   * @return the last characters
   */
  private static String lastChars(String text, int numChars)
  {
    if (text == null)
    {
      return "";
    }
    else
    {
      // Strings shorter than numChars come back whole; e.g. ("12345678", 6) gives "345678".
      return text.substring(Math.max(0, text.length() - numChars));
    }
  }

  /**
   * Moves to the next value of this side's parity, always strictly greater than the current one.
   * E.g. from 1 to 2 (even) or 3 (odd); from 3 to 4 or 5; from 4 to 6 or 7.
   */
  final void advanceSequenceNumber()
  {
    // Move to the next even number, plus one if we use odd sequence numbers.
    int top = (fileSequenceNumber / 2 + 1) * 2;
    fileSequenceNumber = top + (useOddSequenceNumbers ? 1 : 0);
  }

  void cancelPendingImage()
  {
    behavior.dismissImagePending();
  }

  /**
   * Decide from the local and remote numbers in the intent whether we use odd sequence numbers.
   * @param intent the intent carrying both numbers.
   */
  void setSequenceParity(Intent intent)
  {
    String localNumber = intent.getStringExtra("com.alrodor.local_number");
    String remoteNumber = intent.getStringExtra("com.alrodor.remote_number");
    // A string comparison of the last six characters; for digit strings of equal length this
    // matches numeric order. Swapping local and remote flips the result unless the suffixes are
    // equal; then the result is false and even numbers are used. A null number counts as empty.
    useOddSequenceNumbers = lastChars(localNumber, 6).compareTo(lastChars(remoteNumber, 6)) > 0;
    Logger.verbose("TAG",
                   "Local number=" + localNumber + ", remote number=" + remoteNumber + ", useOddSquenceNumbers="
                   + useOddSequenceNumbers);
    doodleView.setUseOddSequenceNumbers(useOddSequenceNumbers);
  }

  /**
   * Load an image into the doodle view, waiting until the view has a size if necessary.
   * @param imageUri the URI referencing the image to load.
   * @param discardAfterLoad true to discard the image URI once it has been loaded.
   */
  void loadImage(Uri imageUri, boolean discardAfterLoad)
  {
    imageScaler.setImageUri(imageUri);
    imageScaler.setRotationEnabled(true);
    // Defers only when both width and height are 0. The loader is registered for the size change
    // and carries discardAfterLoad with it.
    if (doodleView.getWidth() == 0 && doodleView.getHeight() == 0)
    {
      Logger.verbose(TAG, "Delay loading image until size is known");
      doodleView.setOnSizeChangedListener(new ImageSizeListener(this, imageUri, discardAfterLoad));
    }
    else
    {
      Logger.verbose(TAG, "Loading image immediately");
      doodleView.clear();
      // loadScaledBitmap puts the result on the view itself, so its return value is not needed
      // here.
      loadScaledBitmap(imageUri);
      if (discardAfterLoad)
      {
        // Discarded only after the image has been read.
        FileUtils.deleteFile(imageUri);
      }
    }
  }

  final Bitmap captureDrawing()
  {
    // getDrawingCache returns null while the will-not-cache flag is set. The returned bitmap must
    // be passed to releaseDrawing.
    doodleView.setWillNotCacheDrawing(false);
    doodleView.buildDrawingCache();
    return doodleView.getDrawingCache();
  }

  /**
   * Scale a bitmap to a height of 72 pixels, keeping its proportions.
   */
  static Bitmap createThumbnail(Bitmap bitmap)
  {
    // Multiplies before dividing to keep integer precision; e.g. 1024x768 gives 96x72. A
    // zero-height bitmap throws ArithmeticException.
    return Bitmap.createScaledBitmap(bitmap, bitmap.getWidth() * 72 / bitmap.getHeight(), 72, false);
  }

  final void releaseDrawing(Bitmap drawing)
  {
    // Callers must not use the bitmap after this.
    doodleView.destroyDrawingCache();
    drawing.recycle();
  }

  /**
   * Check a received file sequence number, taking it on if it is newer than ours.
   * @return false if the received number is older than ours.
   */
  boolean checkReceivedSequenceNumber(int received)
  {
    // Equal or newer numbers are accepted and a newer one is adopted; only older numbers are
    // rejected.
    boolean accepted = true;
    if (received > fileSequenceNumber)
    {
      Logger.error(TAG,
                   "Received unexpected newer file sequence number: latest=" + fileSequenceNumber + ", received=" + received);
      fileSequenceNumber = received;
    }
    else if (received == fileSequenceNumber)
    {
      Logger.verbose(TAG, "Received same file sequence number: latest=" + fileSequenceNumber + ", received=" + received);
    }
    else
    {
      Logger.verbose(TAG, "Received older file sequence number: latest=" + fileSequenceNumber + ", received=" + received);
      accepted = false;
    }
    return accepted;
  }

  /**
   * Check a received file sequence number, taking it on if it is newer than ours.
   * @return true only if the received number is newer than ours.
   */
  boolean checkExpectedSequenceNumber(int received)
  {
    // Unlike checkReceivedSequenceNumber, only a strictly newer number is accepted; an equal
    // number returns false.
    boolean accepted = false;
    if (received > fileSequenceNumber)
    {
      Logger.verbose(TAG,
                     "Received expected newer file sequence number: latest=" + fileSequenceNumber + ", received=" + received);
      fileSequenceNumber = received;
      accepted = true;
    }
    else if (received == fileSequenceNumber)
    {
      Logger.verbose(TAG, "Received same file sequence number: latest=" + fileSequenceNumber + ", received=" + received);
    }
    else
    {
      Logger.verbose(TAG, "Received older file sequence number: latest=" + fileSequenceNumber + ", received=" + received);
    }
    return accepted;
  }

  /**
   * Select blue when using odd sequence numbers, red otherwise.
   */
  void applyDefaultColor()
  {
    if (useOddSequenceNumbers)
    {
      doodleView.setDoodleColor(Color.BLUE);
      // Indexes into colorMenu's list in onCreate, where 5 is blue and 3 is red; reordering that
      // list means changing these too.
      colorMenu.setSelectedIndex(5);
    }
    else
    {
      doodleView.setDoodleColor(Color.RED);
      colorMenu.setSelectedIndex(3);
    }
  }

  @Override
  protected void onCreate(Bundle savedInstanceState)
  {
    Logger.verbose(TAG, "Creating");

    super.onCreate(savedInstanceState);

    setContentView(R.layout.doodle_main);

    // Initialize the doodle-view and menu views.
    doodleView = (DoodleView)findViewById(R.id.doodleView);
    doodleView.setBackgroundColor(Color.WHITE);
    colorView = (TextView)findViewById(R.id.colorTextView);
    colorView.setBackgroundColor(Color.BLACK);
    colorView.setOnClickListener(new ShowDialogOneListener(this));
    strokeWidthView = (TextView)findViewById(R.id.strokeWidthTextView);
    strokeWidthView.setBackgroundColor(Color.BLACK);
    strokeWidthView.setOnClickListener(new DialogTwoClickListener(this));
    typeView = (TextView)findViewById(R.id.typeTextView);
    typeView.setBackgroundColor(Color.BLACK);
    typeView.setOnClickListener(new DialogThreeClickListener(this));
    fileView = (TextView)findViewById(R.id.fileTextView);
    fileView.setBackgroundColor(Color.BLACK);
    fileView.setOnClickListener(new ShowDialogFourListener(this));

    // Initialize the menu dialogs.
    colorMenu = new SingleChoiceDialog(this,
                                       1,
                                       R.string.doodle_select_color,
                                       new IntPair[]{
                                           new IntPair(R.drawable.doodle_black, R.string.doodle_black),
                                           new IntPair(R.drawable.doodle_gray, R.string.doodle_gray),
                                           new IntPair(R.drawable.doodle_white, R.string.doodle_white),
                                           new IntPair(R.drawable.doodle_red, R.string.doodle_red),
                                           new IntPair(R.drawable.doodle_green, R.string.doodle_green),
                                           new IntPair(R.drawable.doodle_blue, R.string.doodle_blue),
                                           new IntPair(R.drawable.doodle_yellow, R.string.doodle_yellow),
                                           new IntPair(R.drawable.doodle_cyan, R.string.doodle_cyan),
                                           new IntPair(R.drawable.doodle_magenta, R.string.doodle_magenta)},
                                       0);
    // Each menu's second argument, 1 to 4, is the id that onCreateDialog maps back to that menu.
    // The last argument is the initial selection: black, medium and freehand; the file menu has
    // none.
    colorMenu.setListener(new ColorMenuListener(this));

    strokeWidthMenu = new SingleChoiceDialog(this,
                                             2,
                                             R.string.doodle_select_stroke_width,
                                             new IntPair[]{
                                                 new IntPair(R.drawable.doodle_small, R.string.doodle_small),
                                                 new IntPair(R.drawable.doodle_medium, R.string.doodle_medium),
                                                 new IntPair(R.drawable.doodle_large, R.string.doodle_large),
                                                 new IntPair(R.drawable.doodle_extra_large, R.string.doodle_extra_large)},
                                             1);
    strokeWidthMenu.setListener(new StrokeWidthMenuListener(this));

    typeMenu = new SingleChoiceDialog(this,
                                      3,
                                      R.string.doodle_select_type,
                                      new IntPair[]{
                                          new IntPair(R.drawable.doodle_freehand, R.string.doodle_freehand),
                                          new IntPair(R.drawable.doodle_line, R.string.doodle_line),
                                          new IntPair(R.drawable.doodle_oval, R.string.doodle_oval),
                                          new IntPair(R.drawable.doodle_rectangle, R.string.doodle_rectangle),
                                          new IntPair(R.drawable.doodle_eraser, R.string.doodle_eraser)},
                                      0);
    typeMenu.setListener(new DoodleTypeMenuListener(this));

    fileMenu = new SingleChoiceDialog(this,
                                      4,
                                      R.string.doodle_select_file_operation,
                                      new IntPair[]{
                                          new IntPair(R.drawable.doodle_new, R.string.doodle_new),
                                          new IntPair(R.drawable.doodle_open, R.string.doodle_open),
                                          new IntPair(R.drawable.doodle_save, R.string.doodle_save)});

    fileMenu.setListener(new FileMenuListener(this));

    // Initialize auto-close helper.
    actionHelper = new AutoCloseHelper(this);

    // Initialize the behavior based on whether we have two-way data.
    connectionMode = getIntent().getIntExtra("com.alrodor.connection_mode", 0);

    // A missing extra reads as 0 and selects the two-way session.
    if (connectionMode == 0)
    {
      Logger.verbose(TAG, "Have two-way data, using TwoWayBehavior");

      // Track analytics.
      Analytics.trackEvent("Two-way doodle opened");

      // Initialize session.
      behavior = new DoodleSession(this);
    }
    else
    {
      Logger.verbose(TAG, "One-way data, using OneWayBehavior");

      // Track analytics.
      Analytics.trackEvent("One-way doodle opened");

      // Initialize session.
      behavior = new DoodleController(this);
    }

    // Let the behavior handle the starting intent.
    behavior.handleLaunchIntent();

    // Start the behavior.
    behavior.start();
  }


  @Override
  protected Dialog onCreateDialog(int dialogId)
  {
    Dialog result = null;
    if (dialogId == 1)
    {
      result = colorMenu.getDialog();
    }
    else if (dialogId == 2)
    {
      result = strokeWidthMenu.getDialog();
    }
    else if (dialogId == 3)
    {
      result = typeMenu.getDialog();
    }
    else if (dialogId == 4)
    {
      result = fileMenu.getDialog();
    }
    else if (dialogId == 5)
    {
      AlertDialog.Builder builder = new AlertDialog.Builder(this);
      builder.setMessage(R.string.doodle_confirm_new);
      builder.setPositiveButton(R.string.doodle_ok, new ClearDoodleListener(this));
      builder.setNegativeButton(R.string.doodle_cancel, new DismissDialogListener(this));
      result = builder.create();
    }
    else if (dialogId == 6)
    {
      AlertDialog.Builder builder = new AlertDialog.Builder(this);
      builder.setMessage(R.string.doodle_confirm_open);
      builder.setPositiveButton(R.string.doodle_ok, new ConfirmOpenOkListener(this));
      builder.setNegativeButton(R.string.doodle_cancel, new CancelDialogListener(this));
      result = builder.create();
    }
    else if (dialogId == 7)
    {
      // Created once and reused, so later requests for id 7 return the same instance.
      if (imagePendingDialog == null)
      {
        imagePendingDialog = new ProgressDialog(this);
        imagePendingDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        imagePendingDialog.setIndeterminate(true);
        imagePendingDialog.setTitle(R.string.doodle_image_pending_title);
        imagePendingDialog.setMessage(getString(R.string.doodle_image_pending_message));
      }
      result = imagePendingDialog;
    }
    else
    {
      // Unknown ids go to the platform default.
      result = super.onCreateDialog(dialogId);
    }
    return result;
  }

  @Override
  public void onActivityResult(int requestCode, int resultCode, Intent data)
  {
    if (resultCode == RESULT_OK)
    {
      // Request 1 returns a picked image and request 2 reports whether an image was sent; a
      // cancelled request 1 changes nothing here.
      if (requestCode == 1)
      {
        // Hide our dialog no matter what the outcome
        behavior.dismissImagePending();

        // loadScaledBitmap also puts the bitmap on the view; null means it could not be loaded,
        // and nothing further happens.
        Bitmap bitmap = loadScaledBitmap(data.getData());
        if (bitmap != null)
        {
          // Draw the loaded doodle onto our canvas.
          doodleView.clear();
          // Whenever we draw a new image we advance the sequence number for the file we save.
          advanceSequenceNumber();

          // The sequence number has already advanced by the time sendImage runs.
          behavior.sendImage(bitmap);
        }
      }
      else if (requestCode == 2)
      {
        behavior.onSendFinished(true);
      }
    }
    else if (resultCode == RESULT_CANCELED)
    {
      if (requestCode == 2)
      {
        behavior.onSendFinished(false);
      }
    }
  }

  @Override
  public void onBackPressed()
  {
    // The behavior runs before super, which by default finishes the activity.
    behavior.handleBackPressed();
    super.onBackPressed();
  }

  @Override
  protected void onNewIntent(Intent intent)
  {
    Logger.verbose(TAG, "New intent received");
    // setIntent makes getIntent() return this intent instead of the one that started the activity,
    // before the behavior handles it.
    setIntent(intent);
    behavior.handleLaunchIntent();
  }

  @Override
  protected void onDestroy()
  {
    Logger.verbose(TAG, "Destroying");
    // The pending dialog is dismissed before the behavior stops, and the helper is released before
    // super.
    behavior.dismissImagePending();
    behavior.stop();
    actionHelper.release();
    super.onDestroy();
  }
}
