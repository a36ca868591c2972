/*
 * A lazily made singleton whose list, download URL, description and version number are public and
 * set one at a time. setActivity reads the version and description when it builds the dialog,
 * while downloadUrl is read only when the button is pressed. The dialog cannot be cancelled, so
 * the update button is its only way out. Pressing it opens downloadUrl as a view intent and
 * finishes the given activity and every collected one.
 */
package com.lantevan.pgyersdk.log;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;

import java.util.ArrayList;
import java.util.List;

/**
 * Forced update: keeps the activities created while collection is on, and shows the update dialog
 * whose button opens the download and finishes them all.
 */
public class ActivityCollector {

    public static volatile ActivityCollector instance;

    public List<Activity> activities = new ArrayList<>();
    public String downloadUrl;
    public String updateDescription;
    public String versionNo;

    /**
     * Double-checked locking; the volatile field makes the fully built instance visible to other
     * threads.
     */
    public static ActivityCollector getInstance() {
        if (instance == null) {
            synchronized (ActivityCollector.class) {
                if (instance == null) {
                    instance = new ActivityCollector();
                }
            }
        }
        return instance;
    }

    public void add(Activity activity) {
        activities.add(activity);
    }

    public void remove(Activity activity) {
        activities.remove(activity);
    }

    public void setDownloadUrl(String downloadUrl) {
        this.downloadUrl = downloadUrl;
    }

    public void setUpdateDescription(String updateDescription) {
        this.updateDescription = updateDescription;
    }

    public void setVersionNo(String versionNo) {
        this.versionNo = versionNo;
    }

    // Called last, once the update is set: shows the dialog on this activity.
    public void setActivity(final Activity activity) {
        new AlertDialog.Builder(activity)
                .setTitle("版本更新 " + versionNo)
                .setMessage(updateDescription)
                .setCancelable(false)
                .setPositiveButton("更新", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(downloadUrl)));
                        // The dialog's own activity is finished as well, whether or not it was
                        // ever added.
                        activity.finish();
                        // Iterating a copy keeps removals from activities during the loop from
                        // throwing ConcurrentModificationException.
                        for (Activity collected : new ArrayList<>(activities)) {
                            collected.finish();
                        }
                    }
                })
                .show();
    }
}
