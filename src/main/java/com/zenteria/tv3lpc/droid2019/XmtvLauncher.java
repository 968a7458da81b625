/*
 * Launches an external video player app by explicit class name, checks whether either of two
 * package names for it is installed, and offers to download it when neither is. launchXmtvPlayer
 * tries the first package and, if starting it throws, retries with the second; isXmtvInstalled
 * checks the same two packages in the same order. showXmtvNotFoundDialog passes a confirmed
 * download on to ApkDownloader.downloadApk, which handles the download and the install prompt.
 */
package com.zenteria.tv3lpc.droid2019;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;

/**
 * Helper class to launch the XMTV Player app
 */
public class XmtvLauncher {

    public static void launchXmtvPlayer(Context context, String name, String path)
    {
        // The same bundle is used for both launch attempts: the stream's path and name, plus two
        // flags the external app reads.
        Bundle mBundle = new Bundle();
        mBundle.putString("path", path);
        mBundle.putString("name",name);
        mBundle.putBoolean("HiddenMode", true);
        mBundle.putBoolean("NoExitPrompt", true);

        try {
            Intent mIntent = new Intent();
            mIntent.setClassName("com.xmtex.videoplayer.ads", "org.zeipel.videoplayer.XMTVPlayer");
            mIntent.putExtras(mBundle);
            // Starting an activity from an absent package throws, which sends control to the
            // second package below.
            context.startActivity(mIntent);
        } catch (Exception e) {
            Intent mIntent = new Intent();
            mIntent.setClassName("com.xmtvplayer.watch.live.streams", "org.zeipel.videoplayer.XMTVPlayer");
            mIntent.putExtras(mBundle);
            // This attempt is not caught, so if the second package is also missing the exception
            // reaches the caller; isXmtvInstalled can be checked first.
            context.startActivity(mIntent);
        }
    }

    public static boolean isXmtvInstalled(Context context) {

        PackageManager pm = context.getPackageManager();
        try {
            // getPackageInfo throws NameNotFoundException when the package is absent, which moves
            // on to the second name.
            pm.getPackageInfo("com.xmtex.videoplayer.ads", PackageManager.GET_ACTIVITIES);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            try {
                pm.getPackageInfo("com.xmtvplayer.watch.live.streams", PackageManager.GET_ACTIVITIES);
                return true;
            } catch (PackageManager.NameNotFoundException e2) {
                return false;
            }
        }
    }

    /**
     * AlertDialog needs an Activity context to show.
     */
    public static void showXmtvNotFoundDialog(final Context context)
    {
        //Ask for confirmation before downloading the XMTV Player
        new AlertDialog.Builder(context)
                .setTitle(context.getString(R.string.XMTV_NotFound_Title))
                .setMessage(context.getString(R.string.XMTV_NotFound_Msg))
                .setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        // The download URL comes from a static field on MainActivity.
                        ApkDownloader.downloadApk(context, "xmtvplayer.apk", MainActivity.xmtvPlayerUrl, "XMTV Player");
                    }
                })
                .setNegativeButton(android.R.string.no, new DialogInterface.OnClickListener() {
                    // The empty listener only lets the dialog close with nothing downloaded.
                    public void onClick(DialogInterface dialog, int which) {
                    }
                })
                .show();
    }

}
