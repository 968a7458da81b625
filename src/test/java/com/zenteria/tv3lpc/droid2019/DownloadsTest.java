/*
 * Robolectric tests for the XMTV Player long press and for the app's download-and-install flow.
 * Each test gets a new MainActivity, the shadow of its DownloadManager for reading queued
 * requests, and the public Downloads folder. longPressAndAnswer long-presses the second list row
 * and can tap a dialog button. completed broadcasts ACTION_DOWNLOAD_COMPLETE for a given id. Both
 * helpers idle the main looper so that posted work and broadcast receivers run before the asserts.
 */
package com.zenteria.tv3lpc.droid2019;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.DownloadManager;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.net.Uri;
import android.os.Environment;
import android.widget.ListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDownloadManager;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.io.IOException;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = DownloadsTest.CompletedDownloadManager.class)
public class DownloadsTest {

    // Robolectric's DownloadManager lacks the type of a completed download
    @Implements(DownloadManager.class)
    public static class CompletedDownloadManager extends ShadowDownloadManager {
        @Implementation
        protected String getMimeTypeForDownloadedFile(long id) {
            // Every id, known or not, reports the APK MIME type, whatever was actually downloaded.
            return "application/vnd.android.package-archive";
        }
    }

    /**
     * JUnit makes a new test instance for each test method, so these initializers run per test and
     * queued requests or started activities never carry over.
     */
    MainActivity main = Robolectric.setupActivity(MainActivity.class);
    ShadowDownloadManager downloads = shadowOf(main.getSystemService(DownloadManager.class));
    File downloadsFolder = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS);

    private void longPressAndAnswer(int button) {
        ListView list = main.findViewById(android.R.id.list);
        // Position 1 is the second channel. The tests expect it to be Sport One, whose first
        // stream is the hd one.
        list.getOnItemLongClickListener().onItemLongClick(list, list.getChildAt(1), 1, 1);
        // button 0 means no dialog is expected, as when XMTV Player is installed.
        if (button != 0) ShadowAlertDialog.getLatestAlertDialog().getButton(button).performClick();
        ShadowLooper.idleMainLooper();
    }

    private void completed(long downloadId) {
        main.sendBroadcast(new Intent(DownloadManager.ACTION_DOWNLOAD_COMPLETE).putExtra(DownloadManager.EXTRA_DOWNLOAD_ID, downloadId));
        ShadowLooper.idleMainLooper();
    }

    @Test
    public void longPressLaunchesInstalledXmtvPlayerWithTheChannelsFirstStream() {
        PackageInfo xmtv = new PackageInfo();
        xmtv.packageName = "com.xmtvplayer.watch.live.streams";
        // With a package of this name installed, the long press must launch the player instead of
        // showing the dialog.
        shadowOf(main.getPackageManager()).installPackage(xmtv);
        longPressAndAnswer(0);
        Intent launched = shadowOf(main).getNextStartedActivity();
        assertEquals("org.zeipel.videoplayer.XMTVPlayer", launched.getComponent().getClassName());
        assertEquals("Sport One", launched.getStringExtra("name"));
        assertEquals("http://streams.example/sport1/hd.m3u8", launched.getStringExtra("path"));
    }

    @Test
    public void withoutXmtvPlayerTheDialogsYesDownloadsItOverTheOldFile() throws IOException {
        File old = new File(downloadsFolder, "xmtvplayer.apk");
        old.getParentFile().mkdirs();
        old.createNewFile();
        longPressAndAnswer(DialogInterface.BUTTON_POSITIVE);
        // The positive button must delete an earlier xmtvplayer.apk in Downloads and queue a
        // request for xmtvPlayerUrl.
        assertFalse(old.exists());
        assertEquals(Uri.parse(MainActivity.xmtvPlayerUrl), shadowOf(downloads.getRequest(0)).getUri());
    }

    @Test
    public void completedDownloadStartsTheInstallViewThroughTheFileProviderOnce() {
        ShadowEnvironment.setExternalStorageDirectory(downloadsFolder.getParentFile().toPath());
        ApkDownloader.downloadApk(main, "xmtvplayer.apk", MainActivity.xmtvPlayerUrl, "XMTV Player");
        // Id 99 was never queued, so its completion must start nothing. completed(0) below stands
        // for the first queued request.
        completed(99);
        assertNull(shadowOf(main).getNextStartedActivity());

        // A completion starts the install view only once the request is marked successful.
        shadowOf(downloads.getRequest(0)).setStatus(DownloadManager.STATUS_SUCCESSFUL);
        completed(0);
        Intent install = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, install.getAction());
        // The APK is handed over as a content URI under the provider's downloads path, not as a
        // file URI, and the reader gets read permission.
        assertEquals("content://com.zenteria.tv3lpc.droid2019.com.zenteria.tv3lpc.droid.provider/downloads/xmtvplayer.apk",
                install.getData().toString());
        assertTrue((install.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);
        // A second completion for the same id must start nothing, so each download leads to at
        // most one install view.
        completed(0);
        assertNull(shadowOf(main).getNextStartedActivity());
    }

    @Test
    public void updateItemDownloadsTheApp() {
        RoboMenu menu = new RoboMenu(main);
        main.onCreateOptionsMenu(menu);
        assertEquals("Update", menu.getItem(0).getTitle());
        main.onOptionsItemSelected(menu.getItem(0));
        // The Update item must queue the app's own APK under the title tv3lpc.
        assertEquals(Uri.parse("https://downloads.example/tv3lpc/tv3lpc.apk"), shadowOf(downloads.getRequest(0)).getUri());
        assertEquals("tv3lpc", shadowOf(downloads.getRequest(0)).getTitle());
    }
}
