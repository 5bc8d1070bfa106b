/*
 * Tests the main screen against the three videos of RunningApp: the permission requests, the tabs
 * and lists built after the scan, the sort and display dialogs, and the overlay prompt. Most tests
 * start through RunningApp.start, then read tab titles and row names through its helpers, which
 * select a tab and lay its list out first. Rows default to name order ascending, which is why
 * alps.mp4 comes before beach.mp4 and film.mkv.
 */
package com.evtanex.video.videoplayer.views;

import android.Manifest;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.AsyncTask;
import android.provider.Settings;
import android.support.design.widget.TabLayout;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.evtanex.video.videoplayer.R;
import com.evtanex.video.videoplayer.RunningApp;
import com.evtanex.video.videoplayer.device.Phone;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;
import java.util.concurrent.CountDownLatch;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class MainActivityTest extends RunningApp {

    @Test
    public void startShowsAllVideosAndOneTabPerFolder() throws Exception {
        MainActivity activity = start(true);
        // Each title carries its video count: all three, two under Camera and one under Movies.
        assertEquals(Arrays.asList("All video (3)", "Camera (2)", "Movies (1)"), tabTitles(activity));
        assertEquals(Arrays.asList("alps.mp4", "beach.mp4", "film.mkv"), names(activity, 0));
    }

    /** The system's answer to the pending request, with nothing granted. */
    private static void deny(MainActivity activity) {
        Intent request = shadowOf(activity).getNextStartedActivityForResult().intent;
        // An empty result intent reaches the activity as a permission result with no grants.
        shadowOf(activity).receiveResult(request, MainActivity.RESULT_OK, new Intent());
    }

    @Test
    public void storageIsRequestedUntilGrantedAndOnlyThenLoaded() throws Exception {
        String[] storage = {Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE};
        // Built without Phone.grantStorage, so the activity must ask for permission and load
        // nothing.
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        idle();
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        assertArrayEquals(storage, request.requestedPermissions);
        assertEquals(0, ((TabLayout) activity.findViewById(R.id.tab_layout)).getTabCount());

        // Denied: asked again while the system still shows the request, not after "never ask again".
        shadowOf(activity.getPackageManager()).setShouldShowRequestPermissionRationale(storage[0], true);
        deny(activity);
        // request is read for the comparison before it is reassigned, so this checks that a new
        // request was made.
        assertNotSame(request, request = shadowOf(activity).getLastRequestedPermission());
        shadowOf(activity.getPackageManager()).setShouldShowRequestPermissionRationale(storage[0], false);
        deny(activity);
        // Without the rationale the activity stops asking, so the last request is still the same
        // object.
        assertSame(request, shadowOf(activity).getLastRequestedPermission());

        Phone.grantStorage();
        // Delivered by hand with request code 1 and both permissions granted; waitForTabs then
        // waits for the scan to fill the tabs.
        activity.onRequestPermissionsResult(1, storage,
                new int[]{PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_GRANTED});
        Phone.waitForTabs(activity);
        assertEquals(Arrays.asList("All video (3)", "Camera (2)", "Movies (1)"), tabTitles(activity));
    }

    @Test
    public void rotatingDuringTheScanUpdatesOnlyTheNewScreenAndClosingLeavesNoReceiver() throws Exception {
        Phone.grantStorage();
        // The scan waits behind this task until the screen has turned.
        CountDownLatch rotating = new CountDownLatch(1);
        // AsyncTask.execute runs tasks one at a time on SERIAL_EXECUTOR, so this blocked task
        // holds the scan back until countDown is called.
        AsyncTask.SERIAL_EXECUTOR.execute(() -> {
            try {
                rotating.await();
            } catch (InterruptedException e) {
                throw new IllegalStateException(e);
            }
        });
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity rotated = controller.get();
        // Recreated while the scan is held, so the scan finishes after the first instance is gone.
        controller.recreate();
        rotating.countDown();
        Phone.waitForTabs(controller.get());
        assertEquals(Arrays.asList("All video (3)", "Camera (2)", "Movies (1)"), tabTitles(controller.get()));
        // The replaced instance gets no tabs: results go only to the current screen.
        assertEquals(0, ((TabLayout) rotated.findViewById(R.id.tab_layout)).getTabCount());

        controller.pause().stop().destroy();
        // After a full close the activity leaves no receiver for the sort broadcast.
        assertFalse(shadowOf(controller.get().getApplication()).hasReceiverForIntent(new Intent("ACTION_SEND_SORT")));
    }

    @Test
    public void folderTabListsOnlyItsVideosWithTheirDates() throws Exception {
        MainActivity activity = start(true);
        assertEquals(Arrays.asList("alps.mp4", "beach.mp4"), names(activity, 1));
        View row = list(activity, 1).getChildAt(0);
        // The expected date is formatted with the same pattern and the default time zone, so the
        // check holds in any zone; 1700000000 s is the time of alps.mp4.
        assertEquals(new SimpleDateFormat("HH:mm:ss dd/MM/yyyy").format(new Date(1700000000000L)),
                ((TextView) row.findViewById(R.id.tv_date_time)).getText().toString());
    }

    /** Opens the menu item's dialog and clicks the views in turn. */
    private static void choose(MainActivity activity, int menuItem, int... views) {
        // Idles after the clicks so that changes posted by the dialog have reached the lists.
        shadowOf(activity).clickMenuItem(menuItem);
        Dialog dialog = ShadowDialog.getLatestDialog();
        for (int view : views) {
            dialog.findViewById(view).performClick();
        }
        idle();
    }

    @Test
    public void sortDialogReordersEveryTabAndCancelKeepsTheOrder() throws Exception {
        MainActivity activity = start(true);
        // Cancel discards the choices made in the dialog, so the name order remains.
        choose(activity, R.id.action_sort, R.id.radio_date, R.id.tv_cancel);
        assertEquals(Arrays.asList("alps.mp4", "beach.mp4", "film.mkv"), names(activity, 0));

        choose(activity, R.id.action_sort, R.id.radio_date, R.id.radio_desc, R.id.tv_ok);
        // Date descending puts beach (1710000000) before alps (1700000000) before film
        // (1690000000), and the Camera tab follows the same order.
        assertEquals(Arrays.asList("beach.mp4", "alps.mp4", "film.mkv"), names(activity, 0));
        assertEquals(Arrays.asList("beach.mp4", "alps.mp4"), names(activity, 1));

        choose(activity, R.id.action_sort, R.id.radio_name, R.id.tv_ok);
        // Only the name button is clicked, yet the order is descending: the descending choice from
        // the previous dialog persists.
        assertEquals(Arrays.asList("film.mkv", "beach.mp4", "alps.mp4"), names(activity, 0));
    }

    @Test
    public void displayModeSwitchesBetweenListRowsAndGridCells() throws Exception {
        MainActivity activity = start(true);
        choose(activity, R.id.action_viewer, R.id.radio_album, R.id.tv_ok);
        RecyclerView list = list(activity, 0);
        // Album mode uses a two-column grid whose cells stack vertically; list mode uses rows laid
        // out horizontally.
        assertEquals(2, ((GridLayoutManager) list.getLayoutManager()).getSpanCount());
        assertEquals(LinearLayout.VERTICAL, ((LinearLayout) list.getChildAt(0)).getOrientation());

        choose(activity, R.id.action_viewer, R.id.radio_list, R.id.tv_ok);
        list = list(activity, 0);
        assertFalse(list.getLayoutManager() instanceof GridLayoutManager);
        assertEquals(LinearLayout.HORIZONTAL, ((LinearLayout) list.getChildAt(0)).getOrientation());
    }

    @Test
    public void settingsMenuOpensSettings() throws Exception {
        MainActivity activity = start(true);
        shadowOf(activity).clickMenuItem(R.id.action_settings);
        assertEquals(SettingsActivity.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void overlayPromptOpensSystemSettingsAndClosesTheAppWithoutTheGrant() throws Exception {
        // The overlay permission is not granted, so the prompt appears right after start.
        MainActivity activity = start(false);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals(activity.getString(R.string.permission_request2),
                ((TextView) dialog.findViewById(R.id.tv_permission)).getText().toString());
        dialog.findViewById(R.id.tv_settings).performClick();
        Intent settings = shadowOf(activity).getNextStartedActivity();
        assertEquals(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, settings.getAction());
        // The settings screen is opened for this app's own package.
        assertEquals("package:" + activity.getPackageName(), settings.getDataString());

        // Returning from settings without the grant finishes the activity.
        shadowOf(activity).receiveResult(settings, MainActivity.RESULT_CANCELED, null);
        assertTrue(activity.isFinishing());
    }

    @Test
    public void noOverlayPromptOnceGranted() throws Exception {
        start(true);
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void adBannerIsHiddenWithoutAnAd() throws Exception {
        MainActivity activity = start(true);
        // With no ad loaded in the test, the banner stays hidden.
        assertEquals(View.GONE, activity.findViewById(R.id.layout_ads).getVisibility());
    }
}
