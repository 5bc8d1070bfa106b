/*
 * Runs the main screen of a video player. On creation it makes sure the storage permissions are
 * granted, asking for them on API 23 and later, then getDataVideo scans the device on an AsyncTask
 * behind a spinner. When the scan ends, mappingControl, setViewPager and setTabView run in that
 * order to build one tab of all videos plus one tab per folder. The checkGetData flag, set only
 * after that build, lets onResume repeat the overlay permission prompt that showDialogRequest
 * shows. Menu items open dialogs that save sort or display preferences and then broadcast an
 * intent, or they open SettingsActivity.
 */
package com.evtanex.video.videoplayer.views;

import android.Manifest;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.support.annotation.NonNull;
import android.support.annotation.RequiresApi;
import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.evtanex.video.videoplayer.R;
import com.evtanex.video.videoplayer.adapter.TabAdapter;
import com.evtanex.video.videoplayer.database.VideoDBManager;
import com.evtanex.video.videoplayer.entities.VideoFolder;
import com.evtanex.video.videoplayer.fragments.VideoFragment;
import com.evtanex.video.videoplayer.utils.Ads;
import com.evtanex.video.videoplayer.utils.Constants;
import com.evtanex.video.videoplayer.utils.FileHelper;
import com.evtanex.video.videoplayer.utils.Permission;
import com.evtanex.video.videoplayer.utils.PreferencesUtils;
import com.zer.android.newsdk.ZAndroidSDK;

import java.util.List;

public class MainActivity extends AppCompatActivity
{
    /**
     * Request code for the overlay settings screen; onActivityResult matches it to decide whether
     * to close the activity.
     */
    private static final int REQUEST_CODE_DRAW_OVERLAY = 1234;
    /**
     * Request code for the storage request; onRequestPermissionsResult handles only this code
     * itself and passes any other to the superclass.
     */
    private static final int REQUEST_CODE_PERMISSION = 1;
    /**
     * Both storage permissions are checked and requested together, and onRequestPermissionsResult
     * looks each one up by index 0 and 1 for its rationale check.
     */
    private static final String[] PERMISSION = new String[]{
            Manifest.permission.READ_EXTERNAL_STORAGE,
            Manifest.permission.WRITE_EXTERNAL_STORAGE
    };

    private TabAdapter tabAdapter;
    private ViewPager viewPager;
    private TabLayout tabLayout;
    private TabLayout.Tab defaultTab;
    /**
     * Index of the tab to select once the tabs are built; onCreate sets it to 0 and nothing here
     * changes it, so the all-videos tab is selected.
     */
    private int tabSelected;
    /**
     * Folders found by the scan; it stays null until onPostExecute fills it, so setViewPager must
     * not run earlier.
     */
    private List<VideoFolder> videoFolderList;
    private Context context;
    /**
     * Pending choices of the sort dialog: type 0 is by name and 1 by date, order 0 is ascending
     * and 1 descending. They are loaded from preferences each time the dialog opens and saved only
     * on OK.
     */
    private int sortType;
    private int sortOrder;
    /**
     * True once the scan has finished and the tabs exist; onResume shows the overlay prompt only
     * then, leaving the first showing to onPostExecute.
     */
    private boolean checkGetData;
    private ProgressDialog mDialog;
    /**
     * Kept so that onDestroy can cancel a scan that is still running.
     */
    private AsyncTask mAsyncTask;
    /**
     * The overlay prompt that is shown now or was shown last, kept so a second copy is not opened
     * over an open one.
     */
    private Dialog dialogRequest;
    private RelativeLayout layoutAds;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.activity_main);

        Toolbar toolbar = this.findViewById(R.id.toolbar);
        this.setSupportActionBar(toolbar);

        // The activity is stored as context so the anonymous listeners and the background task can
        // reach it.
        this.context = this;
        this.tabSelected = 0;
        this.checkGetData = false;

        // Before API 23 storage permissions are granted at install, so the scan starts at once; on
        // later versions it waits until they are granted, either here or in
        // onRequestPermissionsResult.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)
        {
            if (Permission.checkPermission(MainActivity.PERMISSION, this) != PackageManager.PERMISSION_GRANTED)
            {
                this.requestPermissions(MainActivity.PERMISSION, MainActivity.REQUEST_CODE_PERMISSION);
            }
            else
            {
                this.getDataVideo();
            }
        }
        else
        {
            this.getDataVideo();
        }

        this.layoutAds = this.findViewById(R.id.layout_ads);
        // The ad area is shown only when an ad loads or opens, and it is hidden when loading
        // fails.
        Ads.loadAds(this, this.layoutAds, new Ads.OnAdsListener() {
            @Override
            public void onError() {
                layoutAds.setVisibility(View.GONE);
            }

            @Override
            public void onAdLoaded() {
                layoutAds.setVisibility(View.VISIBLE);
            }

            @Override
            public void onAdOpened() {
                layoutAds.setVisibility(View.VISIBLE);
            }
        });

        ZAndroidSDK.init(this);
    }

    /**
     * Shows a spinner, then scans on a background thread; the UI built from the result is created
     * only in onPostExecute, on the main thread.
     */
    private void getDataVideo()
    {
        this.mDialog = new ProgressDialog(this);
        this.mDialog.setMessage(this.getString(R.string.loading));
        this.mDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        // The spinner cannot be cancelled. It stays until onPostExecute (or onDestroy) dismisses
        // it, which blocks the UI during the scan.
        this.mDialog.setCancelable(false);
        this.mDialog.show();

        this.mAsyncTask = new AsyncTask<Object, Void, List<VideoFolder>>()
        {
            @Override
            protected void onPreExecute()
            {
                super.onPreExecute();
            }

            @Override
            protected List<VideoFolder> doInBackground(Object[] params)
            {
                // The device scan runs first, and the per-folder list is taken from FileHelper
                // after it.
                FileHelper.getAllVideoFromDevice(context);
                return FileHelper.getListVideobyFolder();
            }

            @Override
            protected void onPostExecute(List<VideoFolder> list)
            {
                super.onPostExecute(list);
                // The folder list is read from FileHelper once more on the main thread and kept
                // for setViewPager.
                MainActivity.this.videoFolderList = FileHelper.getListVideobyFolder();

                // The order matters: the views are found first, the pager is given its adapter,
                // and only then can the tab layout be bound to it.
                MainActivity.this.mDialog.dismiss();
                MainActivity.this.mappingControl();
                MainActivity.this.setViewPager();
                MainActivity.this.setTabView();

                // The flag is set before the first prompt so that later resumes can show the
                // prompt again.
                MainActivity.this.checkGetData = true;
                MainActivity.this.showDialogRequest();
            }
        };
        // The three null arguments are not read by doInBackground.
        this.mAsyncTask.execute(null, null, null);
    }

    @Override
    protected void onDestroy()
    {
        // A scan still running, as when the screen rotates, ends here with its spinner: the new
        // instance scans for itself, and onPostExecute never touches this one.
        if (this.mAsyncTask != null)
        {
            this.mAsyncTask.cancel(false);
            this.mDialog.dismiss();
        }
        super.onDestroy();
    }

    @Override
    protected void onResume()
    {
        super.onResume();

        // The BOOLEAN_SCREEN_START preference is set to true on every resume, before the prompt
        // check.
        PreferencesUtils.saveBooleanPreferences(Constants.BOOLEAN_SCREEN_START, true, this);
        if (this.checkGetData)
        {
            this.showDialogRequest();
        }
    }

    @RequiresApi(api = Build.VERSION_CODES.M)
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults)
    {
        switch (requestCode)
        {
            case REQUEST_CODE_PERMISSION:
                // The storage permissions are requested again until both are granted, while the
                // system still shows the request: after "never ask again" it denies at once. Videos
                // load only after that.
                if (Permission.checkPermission(MainActivity.PERMISSION, this) != PackageManager.PERMISSION_GRANTED)
                {
                    // For example, after a first plain denial the rationale check is true and the
                    // request repeats; once both permissions are marked never ask again, this
                    // branch is skipped and the screen stays without tabs.
                    if (this.shouldShowRequestPermissionRationale(MainActivity.PERMISSION[0])
                            || this.shouldShowRequestPermissionRationale(MainActivity.PERMISSION[1]))
                    {
                        this.requestPermissions(MainActivity.PERMISSION, MainActivity.REQUEST_CODE_PERMISSION);
                    }
                }
                else
                {
                    this.getDataVideo();
                }
                break;
            default:
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);
                break;
        }
    }

    /**
     * Looks up the pager and the tab layout; it runs after the scan, and setViewPager and
     * setTabView rely on both fields.
     */
    public void mappingControl()
    {
        this.viewPager = this.findViewById(R.id.view_pager);
        this.tabLayout = this.findViewById(R.id.tab_layout);
    }

    public void setViewPager()
    {
        // The first tab has no arguments bundle, and its title is the all_video string followed by
        // the total from VideoDBManager in parentheses. With three folders the adapter ends up
        // with four tabs; with no folders it has only this one.
        this.tabAdapter = new TabAdapter(this.getSupportFragmentManager(), this);
        this.tabAdapter.addViewFragment(new VideoFragment(), this.getString(R.string.all_video)+" ("+VideoDBManager.INSTANCE.getVideoCount()+")");
        for (int i = 0; i < this.videoFolderList.size(); i++)
        {
            VideoFragment fragment = new VideoFragment();
            Bundle bundle = new Bundle();
            // Each folder tab gets its folder name under STRING_FOLDER_NAME. Its title shows
            // that folder's video count, for example "Camera (12)".
            bundle.putString(Constants.STRING_FOLDER_NAME, this.videoFolderList.get(i).getFolderName());
            fragment.setArguments(bundle);

            this.tabAdapter.addViewFragment(fragment, this.videoFolderList.get(i).getFolderName() + " ("+this.videoFolderList.get(i).getVideoList().size()+")");
        }
        // The adapter is set only after every tab has been added.
        this.viewPager.setAdapter(this.tabAdapter);
    }

    public void setTabView()
    {
        // Scrollable mode lets many folder tabs sit in one row that the user scrolls.
        this.tabLayout.setTabMode(TabLayout.MODE_SCROLLABLE);
        // Binding to the pager creates one tab per adapter page; each tab then gets the custom
        // view from the adapter, which holds the tv_tab_title text that the listener recolours.
        this.tabLayout.setupWithViewPager(this.viewPager);
        for (int i = 0; i < this.tabLayout.getTabCount(); i++)
        {
            this.tabLayout.getTabAt(i).setCustomView(this.tabAdapter.getTabView(i));
        }

        // The title of the selected tab turns white and the titles of the others grey.
        this.tabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener()
        {
            @Override
            public void onTabSelected(TabLayout.Tab tab)
            {
                TextView tvTabName = tab.getCustomView().findViewById(R.id.tv_tab_title);
                tvTabName.setTextColor(Color.parseColor("#ffffff"));
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab)
            {
                TextView tvTabName = tab.getCustomView().findViewById(R.id.tv_tab_title);
                tvTabName.setTextColor(Color.parseColor("#ACACAC"));
            }

            @Override
            public void onTabReselected(TabLayout.Tab tab)
            {
                TextView tvTabName = tab.getCustomView().findViewById(R.id.tv_tab_title);
                tvTabName.setTextColor(Color.parseColor("#ffffff"));
            }
        });
        // When this tab is already selected after binding, select() triggers onTabReselected,
        // which is why that callback also sets white.
        this.defaultTab = this.tabLayout.getTabAt(this.tabSelected);
        this.defaultTab.select();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu)
    {
        this.getMenuInflater().inflate(R.menu.menu_main, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {

        // Each item is handled here, and the call still goes on to the superclass, whose return
        // value is passed back.
        int id = item.getItemId();
        switch (id)
        {
            case R.id.action_sort:
                this.showDialogSort();
                break;
            case R.id.action_viewer:
                this.showDialogDisplayMode();
                break;
            case R.id.action_settings:
                Intent intent = new Intent(this, SettingsActivity.class);
                this.startActivity(intent);
                break;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        super.onActivityResult(requestCode, resultCode, data);
        // Back from the overlay settings screen: on API 23 and later the activity closes if
        // overlay permission is still missing.
        if (requestCode == MainActivity.REQUEST_CODE_DRAW_OVERLAY)
        {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)
            {
                if (!Settings.canDrawOverlays(this))
                {
                    this.finish();
                }
            }
        }
    }

    /**
     * Shows a dialog to choose list or album view. The stored flag defaults to true, so with
     * nothing saved the list option is checked.
     */
    private void showDialogDisplayMode()
    {
        final Dialog dialog = new Dialog(this);
        dialog.setContentView(R.layout.dialog_displaymode);

        boolean checkList = PreferencesUtils.getBooleanPreference(Constants.BOOLEAN_LISTVIEW_TYPE, this, true);

        final RadioGroup radioGroup = dialog.findViewById(R.id.radio_group);
        radioGroup.check(checkList ? R.id.radio_list : R.id.radio_album);

        dialog.findViewById(R.id.tv_ok).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The value is saved before broadcasting ACTION_SEND_VIEW_CHANGED so receivers
                // read the new mode.
                PreferencesUtils.saveBooleanPreferences(Constants.BOOLEAN_LISTVIEW_TYPE,
                        radioGroup.getCheckedRadioButtonId() == R.id.radio_list, MainActivity.this.context);
                Intent intent = new Intent(Constants.IntentAction.ACTION_SEND_VIEW_CHANGED);
                MainActivity.this.sendBroadcast(intent);
                dialog.dismiss();
            }
        });
        dialog.show();
    }

    /**
     * Shows a sort dialog with two radio groups, one for the field and one for the direction. Any
     * stored value other than 0 checks date or descending.
     */
    private void showDialogSort()
    {
        final Dialog dialog = new Dialog(this);
        dialog.setContentView(R.layout.dialog_sort);

        RadioGroup radioGroup = dialog.findViewById(R.id.radio_group);
        RadioGroup radioGroup2 = dialog.findViewById(R.id.radio_group2);
        this.sortType = PreferencesUtils.getIntPreference(Constants.INT_SORT_TYPE, this.context, 0);
        this.sortOrder = PreferencesUtils.getIntPreference(Constants.INT_SORT_ORDER, this.context, 0);

        if (this.sortType == 0)
        {
            radioGroup.check(R.id.radio_name);
        }
        else
        {
            radioGroup.check(R.id.radio_date);
        }

        if (this.sortOrder == 0)
        {
            radioGroup2.check(R.id.radio_asc);
        }
        else
        {
            radioGroup2.check(R.id.radio_desc);
        }

        // The listeners only update the fields. Cancel dismisses without saving, and the next
        // opening reloads both fields from preferences. For example, choosing date and descending
        // and then OK saves type 1 and order 1.
        radioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener()
        {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId)
            {
                switch (checkedId)
                {
                    case R.id.radio_name:
                        MainActivity.this.sortType = 0;
                        break;
                    case R.id.radio_date:
                        MainActivity.this.sortType = 1;
                        break;
                }
            }
        });

        radioGroup2.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener()
        {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId)
            {
                switch (checkedId)
                {
                    case R.id.radio_asc:
                        MainActivity.this.sortOrder = 0;
                        break;
                    case R.id.radio_desc:
                        MainActivity.this.sortOrder = 1;
                        break;
                }
            }
        });

        dialog.findViewById(R.id.tv_ok).setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // Both values are saved before the broadcast so that receivers of
                // ACTION_SEND_SORT read the new order.
                PreferencesUtils.saveIntPreferences(Constants.INT_SORT_TYPE, MainActivity.this.sortType, MainActivity.this.context);
                PreferencesUtils.saveIntPreferences(Constants.INT_SORT_ORDER, MainActivity.this.sortOrder, MainActivity.this.context);
                Intent intent = new Intent(Constants.IntentAction.ACTION_SEND_SORT);
                MainActivity.this.sendBroadcast(intent);
                dialog.dismiss();
            }
        });

        dialog.findViewById(R.id.tv_cancel).setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                dialog.dismiss();
            }
        });

        dialog.show();
    }

    private void showDialogRequest()
    {
        // The prompt appears only on API 23 and later while overlay permission is missing. It is
        // called from both onPostExecute and onResume, so it reappears on every resume until
        // permission is granted, unless the one shown before is still open.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && !Settings.canDrawOverlays(this.context)
                && (this.dialogRequest == null || !this.dialogRequest.isShowing()))
        {
            // The dialog is stored before it is shown so that the isShowing check above sees it.
            final Dialog dialog = new Dialog(this);
            this.dialogRequest = dialog;
            dialog.setContentView(R.layout.dialog_request_permission);

            ((TextView) dialog.findViewById(R.id.tv_permission)).setText(this.getString(R.string.permission_request2));
            ImageView imgView = dialog.findViewById(R.id.img_permission);
            ImageView imgView1 = dialog.findViewById(R.id.img_permission2);
            // Of the two images, only img_permission2 is shown.
            imgView.setVisibility(View.GONE);
            imgView1.setVisibility(View.VISIBLE);

            dialog.findViewById(R.id.tv_settings).setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    // The settings screen opens for this package only. Its result comes back to
                    // onActivityResult under REQUEST_CODE_DRAW_OVERLAY, and the prompt is
                    // dismissed in the meantime.
                    Intent intent = new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, Uri.parse("package:" + MainActivity.this.getPackageName()));
                    MainActivity.this.startActivityForResult(intent, REQUEST_CODE_DRAW_OVERLAY);
                    dialog.dismiss();
                }
            });
            // Only a tap outside is blocked; the back key can still close the prompt, and it then
            // returns at the next resume.
            dialog.setCanceledOnTouchOutside(false);
            dialog.show();
        }
    }
}
