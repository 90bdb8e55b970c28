package me.garmedor.services;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.util.Log;
import android.widget.RemoteViews;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.net.URLConnection;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import me.garmedor.R;
import me.garmedor.data.ImagePack;

/**
 * Downloads the pack given in the "imagePack" extra on a worker thread, replaces the pack's folder
 * with the zip's pictures and sounds, and includes the pack. Progress and the outcome are shown in
 * a notification per pack.
 */
public class DownloadService extends Service {
    private static final String CHANNEL_ID = "downloads";

    private NotificationManager notificationManager;

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
        notificationManager.createNotificationChannel(new NotificationChannel(CHANNEL_ID,
                "Downloads", NotificationManager.IMPORTANCE_LOW));
    }

    @Override
    public int onStartCommand(Intent intent, int flags, final int startId) {
        final ImagePack imagePack = (ImagePack) intent.getParcelableExtra("imagePack");
        imagePack.setContext(this);
        new Thread() {
            public void run() {
                download(imagePack);
                // Stops the service only if no later start has come in meanwhile.
                stopSelf(startId);
            }
        }.start();
        return START_NOT_STICKY;
    }

    private void download(ImagePack imagePack) {
        String name = imagePack.getName();
        showNotification(imagePack, "Downloading " + name, 0, true);
        File zipFile = new File(getCacheDir(), imagePack.getId() + ".zip");
        try {
            // The whole zip is fetched before the folder is touched, so a failed download keeps the
            // pack as it was.
            URL url = new URL(imagePack.getDownloadZipUrl());
            URLConnection connection = url.openConnection();
            connection.connect();
            int length = connection.getContentLength();
            InputStream input = new BufferedInputStream(connection.getInputStream());
            OutputStream output = new FileOutputStream(zipFile);
            byte[] data = new byte[8192];
            long total = 0;
            long lastUpdate = System.currentTimeMillis();
            int count;
            while ((count = input.read(data)) != -1) {
                output.write(data, 0, count);
                total += count;
                // At most one update a second, since the system drops updates posted too often.
                // Without a length the bar stays at 0 until the end.
                if (length > 0 && System.currentTimeMillis() - lastUpdate >= 1000) {
                    lastUpdate = System.currentTimeMillis();
                    showNotification(imagePack, "Downloading " + name, (int) (total * 100 / length), true);
                }
            }
            output.close();
            input.close();

            File packDir = new File(imagePack.getLocalFilePath());
            deleteRecursively(packDir);
            packDir.mkdirs();
            unzip(zipFile, imagePack);
            deleteRecursively(new File(imagePack.getCacheFilePath()));
            imagePack.Include();
            showNotification(imagePack, name + " downloaded", 100, false);
        } catch (IOException e) {
            Log.d("wheresmomme", e.getLocalizedMessage(), e);
            showNotification(imagePack, "Download of " + name + " failed", 0, false);
        } finally {
            zipFile.delete();
        }
    }

    /**
     * Keeps only the .jpg pictures and .mp3 sounds, by file name, so folders in the zip are
     * flattened.
     */
    private void unzip(File zipFile, ImagePack imagePack) throws IOException {
        ZipInputStream zip = new ZipInputStream(new FileInputStream(zipFile));
        byte[] data = new byte[8192];
        ZipEntry entry;
        while ((entry = zip.getNextEntry()) != null) {
            String fileName = new File(entry.getName()).getName();
            File target;
            if (fileName.endsWith(".jpg")) {
                target = imagePack.getImageFile(fileName);
            } else if (fileName.endsWith(".mp3")) {
                target = imagePack.getAudioFile(fileName);
            } else {
                continue;
            }
            OutputStream output = new FileOutputStream(target);
            int count;
            while ((count = zip.read(data)) != -1) {
                output.write(data, 0, count);
            }
            output.close();
        }
        zip.close();
    }

    private void showNotification(ImagePack imagePack, String text, int percent, boolean ongoing) {
        RemoteViews views = new RemoteViews(getPackageName(), R.layout.download_progress);
        views.setImageViewResource(R.id.status_icon, R.drawable.icon);
        views.setTextViewText(R.id.status_text, text);
        views.setProgressBar(R.id.status_progress, 100, percent, false);
        Notification notification = new Notification.Builder(this, CHANNEL_ID)
                .setSmallIcon(R.drawable.icon)
                .setCustomContentView(views)
                .setOngoing(ongoing)
                .build();
        notificationManager.notify(imagePack.getId().hashCode(), notification);
    }

    private static void deleteRecursively(File f) {
        if (f.isDirectory()) {
            for (File c : f.listFiles())
                deleteRecursively(c);
        }
        f.delete();
    }
}
