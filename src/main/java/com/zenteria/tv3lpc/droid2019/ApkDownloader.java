/*
 * Downloads an APK with the system DownloadManager into the public Downloads folder and, once that
 * download finishes successfully, opens the system installer on it. startUpdate only fixes the
 * file name, source and title for the app's own update, while downloadApk does the work: it
 * removes any earlier copy, enqueues the request, then registers a receiver matched to the
 * returned download id. The request and the receiver share the same File and Uri, so the installer
 * is always pointed at the path the download was written to.
 */
package com.zenteria.tv3lpc.droid2019;

import android.app.DownloadManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.support.v4.content.FileProvider;
import android.util.Log;

import java.io.File;

/**
 * Helper class to download Apps & install it
 */
public class ApkDownloader {

    public static void startUpdate(Context context)
    {
        // The download notification's title is the app's own name resource.
        downloadApk(context, "tv3lpc.apk", "https://downloads.example/tv3lpc/tv3lpc.apk", context.getString(R.string.app_name));
    }

    public static void downloadApk(final Context context, String localFileName, String urlToDownload, String appName)
    {

        try
        {
            // The trailing slash lets the local name be appended directly, e.g. ".../Download/" +
            // "tv3lpc.apk".
            final String destination = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS)+"/";
            final String fileName = destination + localFileName;

            final Uri fileUri = Uri.parse("file://" + fileName);

            //Delete update file if exists
            final File file = new File(fileName);
            // Removing an earlier copy keeps the new download at this exact path, which the
            // install step relies on.
            if (file.exists()) {
                try
                {
                    // A failed delete is only logged; the download is still enqueued.
                    file.delete();
                } catch (Exception ex) {
                    Log.e("Updater", ex.toString());
                }
            }

            //set downloadmanager
            DownloadManager.Request request = new DownloadManager.Request(Uri.parse(urlToDownload));
            request.setTitle(appName);

            //set destination

            request.setDestinationUri(fileUri);

            // get download service and enqueue file
            final DownloadManager manager = (DownloadManager) context.getSystemService(Context.DOWNLOAD_SERVICE);
            // The id is captured by the receiver below so it can tell this download apart from any
            // other.
            final long downloadId = manager.enqueue(request);

            //set BroadcastReceiver to install app when .apk is downloaded
            BroadcastReceiver onComplete = new BroadcastReceiver() {
                @Override
                public void onReceive(Context ctx, Intent intent) {

                    // ignore completion of other downloads
                    if (intent.getLongExtra(DownloadManager.EXTRA_DOWNLOAD_ID, -1L) != downloadId) {
                        return;
                    }
                    // Unregistering before the success check means the receiver is removed on
                    // failure too, so it acts at most once.
                    context.unregisterReceiver(this);

                    // install only a download that succeeded
                    if (manager.getUriForDownloadedFile(downloadId) == null) {
                        return;
                    }

                    Intent install = new Intent(Intent.ACTION_VIEW);
                    install.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    // NEW_TASK is required because the Context passed in may not be an Activity.
                    install.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

                    Uri uriToFile;

                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                        install.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                        // The authority is the package name plus a fixed suffix and must equal the
                        // authority the provider is declared with.
                        uriToFile = FileProvider.getUriForFile(context, context.getApplicationContext().getPackageName() + ".com.zenteria.tv3lpc.droid.provider", file);
                    } else {
                        uriToFile = fileUri;
                    }

                    // The MIME type is taken from the download record, not hard-coded.
                    install.setDataAndType(uriToFile, manager.getMimeTypeForDownloadedFile(downloadId));
                    context.startActivity(install);
                }
            };
            //register receiver for when .apk download is compete
            context.registerReceiver(onComplete, new IntentFilter(DownloadManager.ACTION_DOWNLOAD_COMPLETE));
        }
        catch (Exception e) {
            // Any failure during setup is only logged; the caller gets no signal and no download
            // is queued.
            Log.e("Updater", e.toString());
        }
    }

}
