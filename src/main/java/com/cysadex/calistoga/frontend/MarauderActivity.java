package com.cysadex.calistoga.frontend;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.graphics.Point;
import android.location.Location;
import android.net.Uri;
import android.os.Bundle;
import android.os.PowerManager;
import android.preference.PreferenceManager;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.CheckBox;

import com.google.android.maps.GeoPoint;
import com.google.android.maps.MapActivity;
import com.google.android.maps.MapController;
import com.google.android.maps.MapView;
import com.google.android.maps.Overlay;
import com.cysadex.calistoga.analytics.Analytics;
import com.cysadex.calistoga.analytics.AnalyticsSession;
import com.cysadex.calistoga.frontend.doodle.DoodleFileHelper;
import com.cysadex.calistoga.frontend.marauder.CircleOverlay;
import com.cysadex.calistoga.frontend.marauder.CircleOverlayItem;
import com.cysadex.calistoga.frontend.marauder.ItemOverlay;
import com.cysadex.calistoga.frontend.marauder.MarauderMapView;
import com.cysadex.calistoga.frontend.marauder.MarkerInfo;
import com.cysadex.calistoga.frontend.marauder.PinMarker;
import com.cysadex.calistoga.frontend.marauder.PinOverlayItem;
import com.cysadex.calistoga.service.NetService;
import com.cysadex.calistoga.util.ContactInfo;
import com.cysadex.calistoga.util.LocationCallback;
import com.cysadex.calistoga.util.LocationTracker;
import com.cysadex.calistoga.util.Logger;
import com.alrodor.client.R;
import com.alrodor.history.HistoryLogger;

import java.io.IOException;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.List;

/**
 * The activity controlling the Marauder map.
 * 
 * Instances of this class are designed to be thin event dispatchers.
 * As such, most of its methods will involve obtaining a resource and
 * delegating an event to a behaviour object.
 * 
 * You can, for example, expect the majority of click and polling events to
 * be dispatched out to the corresponding methods of LocationShareCallbacks.
 *
 * @see LocationShareCallbacks
 */
public class MarauderActivity extends MapActivity implements LocationCallback
{
    private SpeakerMenuHandler menuHandler;
    private MarauderMenuHandler mapMenuHandler;
    DoodleFileHelper doodle;

	LocationTracker sessionHelper;
	LocationShareCallbacks behaviour;
	
	/**
	 * Attempt to create a bitmap of the current map and pass it to the
	 * doodle helper.
	 */
	private void startDoodle()
	{
		if (doodle != null)
		{
			try
			{
				// Captures the map as currently drawn, overlays included, for the doodle helper.
				MarauderMapView map = (MarauderMapView) findViewById(R.id.mapview);
				map.buildDrawingCache();
				doodle.saveBitmap(map.getDrawingCache());
				map.destroyDrawingCache();	
				
			}
			catch (IOException e)
			{
				Logger.error(TAG, "Failed to start Doodle: " + e.toString());
			}
			catch (IllegalArgumentException e)
			{
			    Logger.error(TAG, "Failed to start Doodle: " + e.toString());
			}
		}
	}

	/** Incorporate the new location info and change the format of the map
	 *  if it needs to be done.
	 * 
	 */
	final void updateMap(Location newLocal, Location newRemote)
	{
		Logger.verbose(TAG, "Updating Marauder map...");

		// Despite its name, this ends up holding the larger of the two parties' movements, not the
		// distance between them.
		float distanceFromRemote = 0;
		
		if (newRemote != null)
		{
			// Measured against the previous remote fix before it is overwritten. With no previous
			// fix this is 0, so a first fix recentres only through the count change below.
			distanceFromRemote = distanceMeters(remoteLocation, newRemote);
			Logger.verbose(TAG, "Remote party location has been updated by " + 
					"distance: " + distanceFromRemote);
			remoteLocation = newRemote;
		}
		
		if (newLocal != null)
		{
			float distanceFromMyself = distanceMeters(localLocation, newLocal); 
			Logger.verbose(TAG, "My location has been updated by distance: " +
					distanceFromMyself);
			// Either party moving past the threshold triggers a recentre. For example, remote 40 m
			// and local 150 m gives 150.
			distanceFromRemote = Math.max(distanceFromRemote,
					distanceFromMyself);
			localLocation = newLocal;
		}
		
		
		// Number of parties with a known position, from 0 to 2.
		int numberOfShown = 
		    (remoteLocation == null ? 0 : 1) +
		    (localLocation == null ? 0 : 1);
		
		// Calculate whether we need to recentre the map.
		// This will be true if the number of people we have location
		// for has changed, or either location has moved by more than
		// 100 metres.
		boolean recentreMap =
		       (shownLocationCount != numberOfShown) ||
		       (distanceFromRemote > 100);

		
		if (recentreMap)
		{
			Logger.verbose(TAG, "Re-centering map");
			
			MapController controller = ((MapView) mapView).getController();
			if ((localLocation != null) &&
					(remoteLocation != null))
			{
				// Centre between us and the remote location.
				double centreLat =
					(remoteLocation.getLatitude() +
							localLocation.getLatitude()) / 2;
				double centreLon =
					(remoteLocation.getLongitude() +
							localLocation.getLongitude()) / 2;
				// GeoPoint takes microdegrees. For example, a midpoint latitude of 51.5 becomes
				// 51500000, and the int cast truncates toward zero.
				controller.setCenter(new GeoPoint(
						(int) (centreLat * 1E6),
						(int) (centreLon * 1E6)));
			}
			else if ((localLocation != null && remoteLocation == null))
			{
				// Center on us if no location for remote
				controller.setCenter(toGeoPoint(localLocation));
			}
			else if ((localLocation == null && remoteLocation != null))
			{
				// Center on remote if no location for us
				controller.setCenter(toGeoPoint(remoteLocation));
			}
			
			// Determine the span (zoom needed).
			controller = ((MapView) mapView).getController();
			// Either point is null when its location is unknown, so they are only dereferenced in
			// the branch where both locations are set.
			GeoPoint myPoint = toGeoPoint(localLocation);
			GeoPoint theirPoint = toGeoPoint(remoteLocation);
			if ((localLocation != null) &&
					(remoteLocation != null))
			{
				// Spans are in microdegrees. For example, a 10000 difference becomes 11000 after
				// the 1.1 margin.
				int deltaLat =
					Math.abs(theirPoint.getLatitudeE6() -
							myPoint.getLatitudeE6());
				int deltaLon =
					Math.abs(theirPoint.getLongitudeE6() -
							myPoint.getLongitudeE6());
				// Multiply by 1.1 so that the points don't appear right on 
				//	the edge of the screen.
				controller.zoomToSpan((int) (1.1 * deltaLat),
						(int) (1.1 * deltaLon));
			}
			else
			{
				// Otherwise we're showing a single point.
				controller.zoomToSpan(0, 0);
			}
			
			// Store number of points displayed
			shownLocationCount = numberOfShown;
		}

		// Add overlays (Pins)
		if (shownLocationCount > 0)
		{

			// With no known location the existing overlays are left untouched rather than cleared.
			List<Overlay> mapOverlays = mapView.getOverlays();
			addOverlays(mapOverlays);
		}
		
		// Update satellite mode based on preferences
		boolean satellite = PreferenceManager.getDefaultSharedPreferences(this)
				.getBoolean("satellite map", false);
		// The preference is re-read on every update, so a change shows up at the next location
		// fix.
		setSatelliteMode(satellite);
	}
	
	/**
	 * Add overlays to map.
	 * @param overlays The map's overlay container.
	 */
	void addOverlays(List<Overlay> overlays)
	{
		// Every overlay is removed and rebuilt on each update, including any added elsewhere.
		overlays.clear();
		// Work out the accuracy radius of each location
		float remoteAccuracyRadius = accuracyRadiusMeters(remoteLocation);
		// Both radii are in pixels at the current zoom, so the threshold of 5 below is also in
		// pixels.
		float localAccuracyRadius = accuracyRadiusMeters(localLocation);
		
		// Display circles representing accuracy if accuracy is not great
		// enough.
		if (remoteAccuracyRadius > 5 || localAccuracyRadius > 5)
		{
			CircleOverlay circles = new CircleOverlay(this);
			
			if (remoteAccuracyRadius > 5)
			{
				circles.addCircle(new CircleOverlayItem(
						toGeoPoint(remoteLocation), remoteAccuracyRadius));
			}
			
			if (localAccuracyRadius > 5)
			{
				circles.addCircle(new CircleOverlayItem(
						toGeoPoint(localLocation), localAccuracyRadius));
			}
			
			overlays.add(circles);
		}
		
		// Add the pins.
		ItemOverlay points = new ItemOverlay();
		if (remoteLocation != null)
		{
			points.addItem(new PinOverlayItem(toGeoPoint(remoteLocation), remoteOverlay));
		}

		if (localLocation != null)
		{
			points.addItem(new PinOverlayItem(toGeoPoint(localLocation), localOverlay));
		}
		overlays.add(points);
	}
	
	/**
	 * Returns 0 when either side is null, so a missing previous fix counts as no movement.
	 */
	private static float distanceMeters(Location a, Location b)
	{
		if (a==null || b==null)
			return 0;
		
		float meters[] = new float[1];
		Location.distanceBetween(a.getLatitude(), a.getLongitude(),
				                 b.getLatitude(), b.getLongitude(),
				                 meters);
		
		return meters[0];
	}
	
	
	private static GeoPoint toGeoPoint(Location location)
	{
		if (location == null)
			return null;
		
		double latE6 = location.getLatitude() * 1e6;
		double lngE6 = location.getLongitude() * 1e6;
		// The int cast truncates the microdegree values toward zero.
		return new GeoPoint((int) latE6, (int) lngE6);
	}
	
	/**
	 * Calculate the radius that correctly represents the accuracy
	 * of location of the given location, in pixels.
	 * @param location The location whose accuracy is drawn.
	 * @return The radius in pixels.
	 */
	private float accuracyRadiusMeters(Location location)
	{
		if (location == null)
			return 0;
		
		float accuracy = location.getAccuracy();
		
		Logger.verbose(TAG, "accuracy " + accuracy);
		
		// In order to calculate exactly what the pixel to meter ratio is at
		// the given point in time, we must carry out multiple projections and
		// calculate the distance between them.
		// We can use the projection to translate between GeoPoints and Points,
		// which are pixel co-ordinates.
		Location otherPoint = new Location(location);
		// The same 0.001 degree latitude step is measured in both metres and pixels to get a
		// ratio. For example, 111 m across 37 px gives about 0.33 px/m, so a 30 m accuracy draws
		// as about 10 px.
		otherPoint.setLatitude(otherPoint.getLatitude() + 0.001f);
		float meters = location.distanceTo(otherPoint);
		
		GeoPoint geoPointA = toGeoPoint(location);
		GeoPoint geoPointB = toGeoPoint(otherPoint);
		
		Point pointA = new Point();
		Point pointB = new Point();
		
		// The projection depends on the map's current zoom and centre, so the radius changes
		// whenever the user zooms.
		this.mapView.getProjection().toPixels(geoPointA, pointA);
		this.mapView.getProjection().toPixels(geoPointB, pointB);
		
		double deltaX = Math.pow(pointA.x - pointB.x, 2);
		double deltaY = Math.pow(pointA.y - pointB.y, 2);
		
		double pixels = Math.sqrt(deltaX + deltaY);
		
		float pixelsPerMeter = (float) pixels / meters;
		
		Logger.verbose(TAG, "Pixel to meter ratio: " + pixelsPerMeter);
		
		float radiusInPixels =  accuracy * pixelsPerMeter;
		
		
		Logger.verbose(TAG, "accuracy Radius: " + radiusInPixels);
		return radiusInPixels;
	}
	
	
	protected boolean isRouteDisplayed()
	{
		// required method by map activity
		return false;
	}
	
	
	/**
	 * State used by the Marauder map
	 */
	MarauderMapView mapView;
	private PowerManager.WakeLock wakeLock;
	private boolean serviceBound;

	private PinMarker remoteOverlay;
	private PinMarker localOverlay;
	
	
	Location remoteLocation;
	Location localLocation;
	/**
	 * Starts at 0, so the first location fix always changes the count and recentres the map.
	 */
	int shownLocationCount = 0;

	// Context-sensitive alert messages
	public static final int DIALOG_NODATA        = 0;
	public static final int DIALOG_CONN_INIT     = 1;
	
	private AnalyticsSession analytics;
	
    HistoryLogger screenTracker;
	
	private ContactInfo localContact;
	ContactInfo remoteContact;
	
	String correlator;
	
	/**
	 * Connection to the query service.
	 */
	private ServiceConnection queryConnection = new MarauderServiceConnection(this);
	
	private AutoCloseHelper tracker;
	
	/**
	 * Called when the activity is first created.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		// Init tracking
		analytics = new AnalyticsSession(this);
		analytics.start();
		screenTracker = new HistoryLogger(this);
        screenTracker.setAppName("Map");
        screenTracker.setPackageName(getPackageName());
        screenTracker.setComponentName(getComponentName());
		
		setContentView(R.layout.marauder);
		Logger.verbose(TAG, "Created Marauder Activity");
		
		sessionHelper = new LocationTracker(this, this);
		Intent intent = getIntent();
		
		// Nothing is set up yet when the activity finishes here.
		if (intent == null)
		{
			Logger.error(TAG, "Intent was null");
			finish();
			return;
		}
		
	    menuHandler = new SpeakerMenuHandler(this);
        mapMenuHandler = new MarauderMenuHandler(this);
	    
	    // Read the correlator
    	correlator = intent.getStringExtra("correlator");
		
		localContact = new ContactInfo(this, intent.getStringExtra("com.alrodor.local_number"));
		remoteContact = new ContactInfo(this, intent.getStringExtra("com.alrodor.remote_number"));
		remoteOverlay = new PinMarker(this, 
		                              new MarkerInfo(remoteContact, true));
		localOverlay = new PinMarker(this,
		                             new MarkerInfo(localContact, false));

		// Build mapview
		mapView = (MarauderMapView) findViewById(R.id.mapview);
		// Show the zoom controls
		mapView.setBuiltInZoomControls(true);
		// Listen for zoom level changes
		mapView.setOnZoomListener(new ZoomChangeListener(this)); 

		int connectionMode = intent.getIntExtra("com.alrodor.connection_mode", 0);
		// A missing extra reads as 0 and selects the two-way handler. Any non-zero mode selects
		// the SMS sharer.
		if (connectionMode == 0)
		{
			Logger.verbose(TAG, "Have two-way data, using TwoWayBehaviour");
			Analytics.onEvent("Two-way map opened");
			behaviour = new MarauderLocationHandler(this);
			
			// Bind to the query service
			serviceBound = bindService(new Intent("com.alrodor.QUERY_SERVICE").setPackage(getPackageName()),
			                            queryConnection,
			                            Context.BIND_AUTO_CREATE);
		}
		else
		{
			// By default route to one-way behaviour.
			
			Logger.verbose(TAG, "One data, using OneWayBehaviour");
			Analytics.onEvent("One-way map opened");
			behaviour = new SmsLocationSharer(this);
            // This is the only place doodle is set. When it is null the menu drops the doodle item
            // and startDoodle does nothing.
            doodle = new DoodleFileHelper(this);
		}

		// Pass the starting intent to the behaviour
		behaviour.handleIntent(intent);
		tracker = new AutoCloseHelper(this);
		
		// A full wake lock is held while the activity is in the foreground. onPause releases it
		// and onResume takes it again.
		wakeLock =
		    ((PowerManager) getSystemService(Context.POWER_SERVICE))
		    .newWakeLock(PowerManager.FULL_WAKE_LOCK, "MarauderActivity");
		wakeLock.acquire();
	}
	
	/**
	 * Called only when we create a custom dialog.
	 * 
	 * @param id Dialog ID.
	 */
	@Override
	protected Dialog onCreateDialog(int id)
	{
		AlertDialog.Builder builder;
		Dialog dialog;
		
		switch (id)
		{
		case DIALOG_NODATA:
			builder = new AlertDialog.Builder(this);
			builder.setMessage(R.string.map_no_location_msg)
			.setCancelable(true)
			.setNeutralButton(R.string.OK, new MarauderDialogDismissListener(this));
			dialog = builder.create();
			break;
		case DIALOG_CONN_INIT:
			// Has a "Don't show again" check box.
			CheckBox noshow = new CheckBox(this);
			noshow.setText(R.string.dialog_not_again);
			builder = new AlertDialog.Builder(this);
			builder.setMessage(R.string.map_no_data)
			.setCancelable(true)
			.setView(noshow)
			.setNeutralButton(R.string.OK, new MarauderDialogCloseListener(this));
			dialog = builder.create();
			// The dismiss listener receives the check box so it can read the box on any dismissal,
			// including a cancel, since the dialog is cancelable.
			dialog.setOnDismissListener(new DialogDismissListener(this,noshow));
			break;
		default:
			dialog = super.onCreateDialog(id);
			break;
		}
		
		return dialog;
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu)
	{
		getMenuInflater().inflate(R.menu.map_menu, menu);
		if (menuHandler != null)
		{
		    menuHandler.prepareMenu(menu);
		}
		
		mapMenuHandler.prepareMenu(menu);
		
		if (doodle == null)
		{
			// Doodling is only available in one-way mode.
			menu.removeItem(R.id.doodle_button_menu);
		}
		
		return true;
	}

	@Override
	protected void onDestroy()
	{
		if (serviceBound)
		{
			unbindService(queryConnection);
		}
		
		behaviour.stop();
		
		behaviour.release();
			
		if (wakeLock.isHeld())
		{
			wakeLock.release();
		}
		if (tracker != null) tracker.release();
		analytics.stop();
		sessionHelper.stop();
		super.onDestroy();
	}

	/**
	 * An interface method by which we can determine the behaviour of the
	 * activity when the doodle button is pressed.
	 * 
	 * @param view The view that triggered this action.
	 */
	public void onDoodleButtonClick(View view)
	{
		startDoodle();
	}    
	
	
	
	@Override
	public void onNewIntent(Intent intent)
	{
		super.onNewIntent(intent);
		// getIntent() still returns the creating intent, because setIntent is not called here.
		behaviour.handleNewIntent();
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item)
	{
		// Handle item selection
		if ((menuHandler == null || !menuHandler.handleMenuItem(item)) &&
			 !mapMenuHandler.handleMenuItem(item))
		{
			if (item.getItemId() == R.id.doodle_button_menu)
			{
		        startDoodle();
			}
			else
			{
		        return super.onOptionsItemSelected(item);
			}
		}
        return true;
	}

	@Override
	public void onPause()
	{
		behaviour.pause();
		if (wakeLock.isHeld())
		{
			wakeLock.release();
		}
		super.onPause();
	}
	
	
	@Override
	public void onResume()
	{
		// Tell behaviour to pick up resources and controls
		behaviour.resume();
		if (!wakeLock.isHeld())
		{
			wakeLock.acquire();
		}
		super.onResume();
	}

	/**
	 * Called when the share location button is pressed.
	 * @param view The calling button or other UI element.
	 */
	public void onShareLocationPressed(View view)
	{
		Logger.info(TAG, "share location button pressed");
		Analytics.onEvent("Share location button clicked");
		behaviour.onShareLocationPressed(view);
	}
	
    @Override
    protected void onStart()
    {
        super.onStart();
        analytics.resume();
    }	
	
    @Override
    protected void onStop()
    {
        analytics.pause();
        super.onStop();
    }

    /**
	 * Swaps between satellite and normal map.
	 * @param satellite Whether to show the satellite map.
	 */
    public final void setSatelliteMode(boolean satellite)
	{
		mapView.setSatellite(satellite);
		mapView.postInvalidate();
	}

    private static DecimalFormat createCoordinateFormat(int numDigits)
    {
        DecimalFormat format = new DecimalFormat();
        DecimalFormatSymbols symbols = new DecimalFormatSymbols();
        // Fixed symbols keep '.' as the decimal separator in every locale, so it cannot clash with
        // the comma between latitude and longitude. Coordinates stay below 1000 in magnitude, so
        // grouping never applies.
        symbols.setDecimalSeparator('.');
        symbols.setMinusSign('-');
        symbols.setZeroDigit('0');
        format.setDecimalFormatSymbols(symbols);
        format.setMaximumFractionDigits(numDigits);
        return format;
    }

    /**
     * Build a geo: URI for the given location, labelled with the contact's
     * name if a contact is given.
     */
    Uri createGeoUri(Location location, ContactInfo contact)
    {
        // Up to six fraction digits with trailing zeros dropped. For example, 51.50740 formats as
        // "51.5074".
        DecimalFormat format = createCoordinateFormat(6);
        StringBuilder uri = new StringBuilder();
        // The form is "geo:0,0?q=lat,lng", with the contact's display name appended in parentheses
        // as a label.
        uri.append("geo:0,0?q=").append(format.format(location.getLatitude())).append(',')
           .append(format.format(location.getLongitude()));
        if (contact != null)
        {
            uri.append("(").append(contact.getDisplayName()).append(")");
        }
        return Uri.parse(uri.toString());
    }

    DecimalFormat coordinateFormat(int numDigits)
    {
        // Coordinates are always formatted to six decimal places
        return createCoordinateFormat(6);
    }

    /**
     * Start the net service with the given intent, tagged with this
     * session's correlator.
     */
    void startNetService(Intent intent)
    {
        // setClass replaces any component already on the intent, so it always goes to NetService.
        intent.setClass(this, NetService.class);
        intent.putExtra("correlator", correlator);
        startService(intent);
    }

    void updateRemoteLocation(Location local, Location remote)
    {
        // Only the remote location is used here
        updateMap(null, remote);
    }

    /**
     * Uses the default locale's symbols, unlike the coordinate format. Values are rounded
     * half-even, so 1.23456 formats as "1.2346".
     */
    DecimalFormat createShortFormat()
    {
        DecimalFormat format = new DecimalFormat();
        format.setMaximumFractionDigits(4);
        return format;
    }
	
    @Override
	public final void onLocation(Location location)
	{
		// Null fixes are ignored. The map is updated before the handler hears of the new location.
		if (location != null)
		{
			Logger.verbose(TAG, "Got new location: " + location);
			updateMap(location, null);
			
			behaviour.onLocalLocation(location);
		}
	}
    
	/**
	 * Tag with which messages are logged to the system console.
	 */
	private static final String TAG = "MarauderActivity";

}
