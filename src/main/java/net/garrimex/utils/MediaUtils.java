/*
 * Gets a video's first frame as a JPEG file in the app cache, reusing an earlier file for the same
 * path. The async form runs the sync one on a new thread and posts the result back to the main
 * looper. The sync one needs ResResolver initialised, since the cache folder comes from its
 * context.
 */
package net.garrimex.utils;

import android.graphics.Bitmap;
import android.media.MediaMetadataRetriever;
import android.os.Handler;
import android.os.Looper;

import java.io.File;
import java.io.FileOutputStream;
import java.util.HashMap;

/**
 * First frames of videos, saved as images in the cache folder.
 */
public class MediaUtils {

    public interface OnLoadVideoImageListener {
        /** The frame's file path, or null when none could be read. */
        void onLoadImage(String path);
    }

    /** Reads the frame off the main thread and reports it on the main thread. */
    public static void getImageForVideo(final String videoUrl, final OnLoadVideoImageListener listener) {
        final Handler main = new Handler(Looper.getMainLooper());
        new Thread(new Runnable() {
            @Override
            public void run() {
                final String path = getImageForVideoSync(videoUrl);
                main.post(new Runnable() {
                    @Override
                    public void run() {
                        listener.onLoadImage(path);
                    }
                });
            }
        }).start();
    }

    public static String getImageForVideoSync(String videoPath) {
        // The name comes from the path's hash code in hex, so the same path always maps to the
        // same file and later calls return it without reading the video.
        File out = new File(ResResolver.getContext().getCacheDir(), "video_frame_" + Integer.toHexString(videoPath.hashCode()) + ".jpg");
        if (out.exists()) {
            return out.getAbsolutePath();
        }
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        try {
            // Paths starting with 'http', which includes https, are opened as remote sources with
            // an empty header map; anything else is opened as a local file.
            if (videoPath.startsWith("http")) {
                retriever.setDataSource(videoPath, new HashMap<String, String>());
            } else {
                retriever.setDataSource(videoPath);
            }
            Bitmap frame = retriever.getFrameAtTime();
            if (frame == null) {
                return null;
            }
            try (FileOutputStream stream = new FileOutputStream(out)) {
                frame.compress(Bitmap.CompressFormat.JPEG, 90, stream);
            }
            return out.getAbsolutePath();
        } catch (Exception e) {
            // Any failure to read or write the frame gives null, the same result as a missing
            // frame.
            return null;
        } finally {
            try {
                retriever.release();
            } catch (Exception ignored) {
            }
        }
    }
}
