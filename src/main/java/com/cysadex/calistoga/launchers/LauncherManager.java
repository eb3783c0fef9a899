package com.cysadex.calistoga.launchers;

import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.DatabaseUtils;

import com.cysadex.calistoga.frontend.FrontendContext;
import com.cysadex.calistoga.launchers.web.WebLauncherFactory;
import com.cysadex.calistoga.launchers.web.WebPluginRepository;
import com.cysadex.calistoga.service.net.NetworkTracker;
import com.cysadex.calistoga.util.Logger;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * LauncherManager maintains a drawer-full of launchers.
 */
public final class LauncherManager
{
    private final FrontendContext activity;
    private final SharedPreferences locationStore;
    /**
     * Built on the first getDrawerLaunchers call and reused until clearCache drops it.
     */
    private ArrayList cachedLaunchers;
    private boolean layoutLocked;
    /**
     * Set only while a batch is open; while it is set, saveLocation stages writes here instead of
     * committing each one.
     */
    private SharedPreferences.Editor pendingEditor;

    public LauncherManager(FrontendContext context)
    {
        activity = context;
        // Keyed by button id; each value is that launcher's saved drawer location.
        locationStore = activity.getSharedPreferences("LocationStore", 0);
    }

    /**
     * Adds a launcher for each row of the web plugin repository.
     *
     * @param launchers list the launchers are added to
     */
    private void loadLaunchers(final List launchers)
    {
        WebPluginRepository repository = activity.getDialogs();
        try
        {
            Cursor cursor = repository.queryAll();
            try
            {
                WebLauncherFactory factory = new WebLauncherFactory(activity, cursor);
                // A row that fails to build is logged with its contents and skipped, so one bad
                // row doesn't lose the rest.
                while (cursor.moveToNext())
                {
                    try
                    {
                        launchers.add(factory.createLauncher(cursor));
                    }
                    catch (Exception e)
                    {
                        Logger.error("LauncherManager", "Failed to build launcher for cursor row", e);
                        StringBuilder dump = new StringBuilder();
                        DatabaseUtils.dumpCurrentRow(cursor, dump);
                        Logger.error("LauncherManager", "Row is " + dump.toString());
                    }
                }
            }
            finally
            {
                // The cursor is closed before the repository that produced it.
                cursor.close();
            }
        }
        finally
        {
            // finished with the repository.
            repository.close();
        }
    }

    /**
     * Retrieve a possibly-customized list of launchers for placement in the
     * drawer.  This is a mapping of location to launcher with nulls for
     * empty locations. Has side effects, so avoid calling too often.
     *
     * @return The launchers to put in each location.
     */
    public final List getDrawerLaunchers(int connectionStrategy)
    {
        Logger.verbose("LauncherManager", "getDrawerLaunchers " + connectionStrategy);
        // When the layout is locked or a call is in progress, existing positions are kept and
        // web-supported launchers are left out.
        boolean noRearrange = layoutLocked || new NetworkTracker(activity).isInCall();
        List requiresRelocation = new ArrayList();
        // The finders run only on the first call or after clearCache, adding picker, activity and
        // service launchers, then web launchers, in that order.
        if (cachedLaunchers == null)
        {
            List launchers = new ArrayList();
            Logger.verbose("LauncherManager", "find installed launchers");
            new PickerLauncherFinder(activity).findLaunchers(launchers);
            new ActivityLauncherFinder(activity).findLaunchers(launchers);
            new ServiceLauncherFinder(activity).findLaunchers(launchers);
            Logger.verbose("LauncherManager", "found " + launchers.size() + " installed launchers");
            loadLaunchers(launchers);
            cachedLaunchers = (ArrayList) launchers;
        }
        AbstractLauncher launcher;

        // Find the largest launcher location and the number of non-Alrodor launchers
        // so we know the maximum number of buttons required. Launchers without a
        // location that are not web supported need relocating.
        int maxLauncherLocation = 0;
        int numNonAlrodorLaunchers = 0;

        for (Object obj : cachedLaunchers)
        {
            launcher = (AbstractLauncher) obj;
            launcher.setConnectionMode(connectionStrategy);
            int location = launcher.getStoredValue();
            // -1 means no stored location.
            if (location == -1)
            {
                if (launcher.isInstallable())
                {
                    numNonAlrodorLaunchers++;
                }
                if (!launcher.isWebSupported())
                {
                    requiresRelocation.add(launcher);
                }
            }
            else if (location > maxLauncherLocation)
            {
                maxLauncherLocation = location;
            }
        }

        Logger.info("LauncherManager", "Max location index " + maxLauncherLocation);
        Logger.info("LauncherManager", "Number of non-Alrodor buttons is " + numNonAlrodorLaunchers);

        // One slot per location, after room for the non-Alrodor launchers.
        ArrayList outcallButtons = new ArrayList(maxLauncherLocation + numNonAlrodorLaunchers + 1);
        for (int ii = 0; ii <= (maxLauncherLocation + numNonAlrodorLaunchers); ii++)
        {
            outcallButtons.add(null);
        }

        // Put every launcher with a location in its place. Launchers that clash
        // with one already placed are stored in "requiresRelocation".
        for (Object obj : cachedLaunchers)
        {
            launcher = (AbstractLauncher) obj;
            // Web-supported launchers are never placed by stored location.
            if (launcher.isWebSupported())
            {
                if (!noRearrange)
                {
                    requiresRelocation.add(launcher);
                }
                continue;
            }
            int location = launcher.getStoredValue();
            // Both -1 and -2 mean the launcher has no fixed slot.
            if (location == -2 || location == -1)
            {
                // No fixed location for this launcher.
                continue;
            }
            // Shifted past the slots reserved for non-Alrodor launchers; it can't exceed the last
            // slot, as location is at most the largest one found.
            int buttonNumber = location + numNonAlrodorLaunchers;

            if (outcallButtons.get(buttonNumber) == null)
            {
                outcallButtons.set(buttonNumber, launcher);
            }
            else
            {
                // This indicates a bug somewhere, but there is no reason to crash
                // the phone if we get into this situation.
                Logger.warning("LauncherManager", "Clashing launchers at location " + buttonNumber);
                Logger.warning("LauncherManager", "  " + launcher.getButtonId());
                Logger.warning("LauncherManager", "  " + ((AbstractLauncher) outcallButtons.get(buttonNumber)).getButtonId());
                requiresRelocation.add(launcher);
            }
        }

        // Only relocate launchers if there is at least one to relocate
        if (requiresRelocation.size() != 0)
        {
            // Here no slots are reserved, so relocated launchers fill gaps from the lowest slot up
            // and the rest are appended.
            if (noRearrange && (numNonAlrodorLaunchers == 0))
            {
                // None of the buttons are new buttons: fill each empty slot,
                // then append the rest.
                int slot = 0;

                // While the batch is open, saveLocation stages writes, so the new slots are
                // committed together.
                beginEdit();
                try
                {
                    while (slot < outcallButtons.size())
                    {
                        if (outcallButtons.get(slot) == null)
                        {
                            // Taken from the end of the list, so the last launcher found fills the
                            // first gap.
                            launcher = (AbstractLauncher) requiresRelocation.remove(requiresRelocation.size() - 1);

                            launcher.saveRequestCode(slot);
                            outcallButtons.set(slot, launcher);

                            if (requiresRelocation.size() == 0)
                            {
                                // we've put all the launchers in the right place
                                break;
                            }
                        }
                        slot++;
                    }
                    outcallButtons.ensureCapacity(outcallButtons.size() + requiresRelocation.size());
                    Iterator it = requiresRelocation.iterator();
                    while (it.hasNext())
                    {
                        // this launcher needs to be added at the end.
                        launcher = (AbstractLauncher) it.next();
                        // The list size before the add is the index the launcher lands at.
                        launcher.saveRequestCode(outcallButtons.size());
                        outcallButtons.add(launcher);
                    }
                    commitEdit();
                }
                finally
                {
                    // Always drop the pending editor.
                    pendingEditor = null;
                }
            }
            else
            {
                // assign to slots from bottom.
                int slot = 0;
                // Non-Alrodor launchers overwrite the reserved head slots from 0 upward and
                // everything else is appended; none of these positions are saved.
                Iterator it = requiresRelocation.iterator();

                while (it.hasNext())
                {
                    launcher = (AbstractLauncher) it.next();
                    if (launcher.isInstallable())
                    {
                        // Put this non-alrodor launcher at the head of the list
                        Logger.verbose("LauncherManager", "Putting non-alrodor launcher " + launcher.getButtonId() + "in " + slot);
                        outcallButtons.set(slot, launcher);
                        ++slot;
                    }
                    else
                    {
                        Logger.verbose("LauncherManager", "Just appending launcher " + launcher.getButtonId());
                        outcallButtons.add(launcher);
                    }
                }
            }
        }
        return outcallButtons;
    }

    public final void clearCache()
    {
        // The next getDrawerLaunchers call reruns the finders and reloads the web launchers.
        cachedLaunchers = null;
    }

    /** Records where a launcher has been dragged. */
    final void saveLocation(String buttonId, int location)
    {
        Logger.info("LauncherManager", "Launcher " + buttonId + " moved to " + location);
        // Without an open batch, each call commits on its own.
        if (pendingEditor == null)
        {
            locationStore.edit().putInt(buttonId, location).commit();
        }
        else
        {
            pendingEditor.putInt(buttonId, location);
        }
    }

    /**
     * Locks the layout so we don't rearrange the drawer.
     */
    public final void lockLayout(boolean locked)
    {
        layoutLocked = locked;
    }

    /** Report a remembered launcher location. */
    final int loadLocation(String buttonId, int def)
    {
        // Returns def if nothing has been saved for this button id.
        int location = locationStore.getInt(buttonId, def);
        Logger.info("LauncherManager", "Launcher " + buttonId + " in " + location);
        return location;
    }

    public final void beginEdit()
    {
        // Starts a batch; until the editor is dropped, saveLocation writes go here.
        pendingEditor = locationStore.edit();
    }

    public final void commitEdit()
    {
        // Does not drop the editor; callers must do so, as getDrawerLaunchers does in its finally
        // block.
        pendingEditor.commit();
    }

    public final void cancelEdit()
    {
        // Staged writes are discarded and never reach the store.
        pendingEditor = null;
    }
}
