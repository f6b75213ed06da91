/*
 * Gathers device and package details on a background thread and copies a channel id from the app's
 * assets into a file under Const.DIRECTORY. It reads the package version code, the subscriber ID,
 * the device model, the SDK string and the brand, then the first line of a system uid file, and
 * then handles the channel file. Each file step catches its own failures so the next step still
 * runs. The task has no UI callbacks, and doInBackground always returns null.
 */
package com.branovex.tasks;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.AsyncTask;
import android.os.Build;
import android.telephony.TelephonyManager;

import com.branovex.config.Const;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.net.URLEncoder;

public class GetUpdateAndUaTask extends AsyncTask<String, Integer, String> {
    private Context mContext;

    public GetUpdateAndUaTask(Context context) {
        super();
        this.mContext = context;
    }

    @Override
    protected String doInBackground(String... params) {
        try {
            // Stays -1 when the package lookup fails.
            int versionCode = -1;
            BufferedReader reader = null;
            try {
                PackageManager pm = mContext.getPackageManager();
                PackageInfo pi = pm.getPackageInfo(mContext.getApplicationInfo().packageName, 0);
                versionCode = pi.versionCode;
            } catch (PackageManager.NameNotFoundException e) {
                e.printStackTrace();
            }
            TelephonyManager manager = (TelephonyManager) mContext.getSystemService(Context.TELEPHONY_SERVICE);
            StringBuilder builder = new StringBuilder("");
            // getSubscriberId needs the phone-state permission; a SecurityException here jumps to
            // the outer catch and skips every later step, including the channel file.
            String imsi = manager.getSubscriberId();
            builder.append(imsi);
            builder.toString();
            String modelString = Build.MODEL;
            // The one-argument encode uses the platform default charset; for example, "Pixel 7"
            // becomes "Pixel+7".
            modelString = URLEncoder.encode(modelString);
            String sdkRelease = Build.VERSION.SDK;
            String firmVersionString = Build.BRAND;
            firmVersionString = URLEncoder.encode(firmVersionString);

            try {
                // A missing or unreadable file is only logged.
                File source = new File("system/etc/egame_uid.txt");
                reader = new BufferedReader(new InputStreamReader(new FileInputStream(source)));
                reader.readLine();
                reader.close();
            } catch (Exception e) {
                e.printStackTrace();
            }
            try {
                // The first line of assets channel.txt overwrites DIRECTORY/channel. If the asset
                // cannot be read or the file cannot be written, the IOException branch reads the
                // stored file instead, and any failure there is ignored.
                reader = new BufferedReader(new InputStreamReader(mContext.getResources().getAssets().open("channel.txt")));
                String channelId = reader.readLine();
                BufferedWriter writer = new BufferedWriter(new OutputStreamWriter(new FileOutputStream(Const.DIRECTORY + "/" + "channel")));
                writer.write(channelId);
                writer.close();
                reader.close();
            } catch (IOException e) {
                try {
                    reader = new BufferedReader(new InputStreamReader(new FileInputStream(Const.DIRECTORY + "/" + "channel")));
                    reader.readLine();
                    reader.close();
                } catch (Exception e1) {
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }
}
