/*
 * Launches a GET_CONTENT chooser from a host fragment. When the fragment forwards the activity
 * result, it copies the chosen content into an "attachments" folder in the cache and hands that
 * file to the listener. The shared INSTANCE holds one host and one listener, so whoever set them
 * last receives every result. The host must be set before launchPicker, and both must still be set
 * when the result arrives.
 */
package net.garrimex.data.attachment;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.provider.OpenableColumns;

import androidx.fragment.app.Fragment;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Opens the system's picker for an image, a video or any file, and turns the picked content into
 * a local file for the listener.
 */
public class AttachmentPicker {

    public static final AttachmentPicker INSTANCE = new AttachmentPicker();

    public static final int TYPE_IMAGE = 1;
    public static final int TYPE_VIDEO = 2;
    public static final int TYPE_FILE = 3;
    public static final int REQUEST_CODE = 3001;

    private Fragment host;
    private IAttachmentPickerListener listener;

    public AttachmentPicker setPickerHost(Fragment host) {
        this.host = host;
        return this;
    }

    public AttachmentPicker setAttachmentPickerListener(IAttachmentPickerListener listener) {
        this.listener = listener;
        return this;
    }

    public void launchPicker(int type) {
        // Any type other than TYPE_IMAGE or TYPE_VIDEO, such as TYPE_FILE or 0, opens the picker
        // for all MIME types.
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT).addCategory(Intent.CATEGORY_OPENABLE)
                .setType(type == TYPE_IMAGE ? "image/*" : type == TYPE_VIDEO ? "video/*" : "*/*");
        host.startActivityForResult(intent, REQUEST_CODE);
    }

    /** The picker's result, as the host fragment receives it; other requests are not ours. */
    public void onAttachmentRequestResult(int requestCode, int resultCode, Intent data) {
        // Each missing piece makes the call return quietly, so a cancelled pick or a result with
        // no listener set does nothing.
        if (requestCode != REQUEST_CODE || resultCode != Activity.RESULT_OK || data == null
                || data.getData() == null || host == null || listener == null) {
            return;
        }
        Context context = host.requireContext();
        Uri uri = data.getData();
        File dir = new File(context.getCacheDir(), "attachments");
        // The copy is named after the content's display name, so picking another item with the
        // same name replaces the earlier copy.
        dir.mkdirs();
        File file = new File(dir, displayName(context, uri));
        try (InputStream in = context.getContentResolver().openInputStream(uri);
             OutputStream out = new FileOutputStream(file)) {
            byte[] buffer = new byte[8192];
            for (int n; (n = in.read(buffer)) > 0; ) {
                out.write(buffer, 0, n);
            }
        } catch (Exception e) {
            // Any failure while opening or copying drops the pick, and the listener is never told.
            return;
        }
        listener.onAttachmentPicked(file);
    }

    /**
     * Queries the content resolver for the display name of content URIs; for other schemes, or
     * when the query yields no row, it uses the last segment of the URI's path.
     */
    private static String displayName(Context context, Uri uri) {
        if ("content".equals(uri.getScheme())) {
            try (Cursor cursor = context.getContentResolver().query(uri, new String[]{OpenableColumns.DISPLAY_NAME}, null, null, null)) {
                if (cursor != null && cursor.moveToFirst()) {
                    return cursor.getString(0);
                }
            }
        }
        return new File(uri.getPath()).getName();
    }
}
