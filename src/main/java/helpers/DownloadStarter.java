/*
 * Queues one download with the system DownloadManager, which then fetches the file itself, and
 * returns the id that identifies the queued request.
 */
package helpers;

import android.app.DownloadManager;
import android.content.Context;
import android.net.Uri;

import java.io.File;

public class DownloadStarter {

    /** Hands the link to the system DownloadManager, saving into filePath; returns its id. */
    public static long startDownload(Context context, String url, String filePath, boolean showNotification) {
        DownloadManager.Request request = new DownloadManager.Request(Uri.parse(url));
        request.setDestinationUri(Uri.fromFile(new File(filePath)));
        // The title is the last part of filePath, e.g. "clip.mp4" for a path ending in /clip.mp4.
        request.setTitle(new File(filePath).getName());
        // With showNotification false, no notification is shown, not even on completion.
        request.setNotificationVisibility(showNotification
                ? DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED
                : DownloadManager.Request.VISIBILITY_HIDDEN);
        DownloadManager manager = (DownloadManager) context.getSystemService(Context.DOWNLOAD_SERVICE);
        return manager.enqueue(request);
    }
}
