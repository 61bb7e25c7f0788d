/*
 * Uploads a file as Base64 inside a JSON body, reports the resulting URL, and then builds the
 * attachment entry a message carries. The helper is one shared instance with a single listener
 * field, which callers set through the chaining setter just before calling performUpload. Each
 * upload copies that listener when it starts, so a listener set for a later upload never receives
 * this one's answer. A read failure is reported at once and yields a null Call, while network
 * outcomes arrive through the request callback.
 */
package net.garrimex.utils;

import android.graphics.BitmapFactory;
import android.util.Base64;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;

import net.garrimex.common.CommonConfig;
import net.garrimex.common.ApiPath;
import net.garrimex.core.net.http.HttpClient;
import net.garrimex.core.net.http.callback.ReqCallback;
import net.garrimex.core.net.json.JsonHelper;

import okhttp3.Call;

import org.json.JSONObject;

/**
 * Uploads attachments. Each upload reports to the listener that was set when it started.
 */
public class UploadFileHelper {

    public interface OnUploadFileListener {
        /** The uploaded file's URL, or "" when the upload failed. */
        void onFileUploaded(String uploadedUrl);
    }

    private static final UploadFileHelper INSTANCE = new UploadFileHelper();

    private OnUploadFileListener listener;

    public static UploadFileHelper getInstance() {
        return INSTANCE;
    }

    public UploadFileHelper setOnUploadFileListener(OnUploadFileListener listener) {
        this.listener = listener;
        return this;
    }

    /**
     * Sends {"filename", "data": the bytes in Base64}; the server answers {"url": ...}. A file
     * that can't be read fails without a request.
     */
    public Call performUpload(File file) {
        final OnUploadFileListener current = listener;
        JSONObject params = JsonHelper.getJsonObject();
        JsonHelper.put(params, "filename", file.getName());
        try {
            // The whole file is read into memory and encoded, so memory use grows with file size.
            // NO_WRAP keeps the Base64 free of line breaks inside the JSON string.
            JsonHelper.put(params, "data", Base64.encodeToString(Files.readAllBytes(file.toPath()), Base64.NO_WRAP));
        } catch (IOException e) {
            if (current != null) {
                current.onFileUploaded("");
            }
            // No request was sent here, and the listener has already heard "", so callers must
            // allow for a null Call.
            return null;
        }
        return HttpClient.post(ApiPath.UPLOAD, params, new ReqCallback<String>() {
            @Override
            public void onReqSuccess(String result) {
                if (current != null) {
                    current.onFileUploaded(JsonHelper.optString(JsonHelper.getJsonObject(result), "url"));
                }
            }

            @Override
            public void onFailure(String url, int code, String msg) {
                if (current != null) {
                    current.onFileUploaded("");
                }
            }
        });
    }

    /** The attachment entry of an uploaded file: url, filename, size, type and an image's size. */
    public static JSONObject getAttachmentItem(int msgType, String url, File file) {
        JSONObject item = JsonHelper.getJsonObject();
        JsonHelper.put(item, "url", url);
        JsonHelper.put(item, "filename", file.getName());
        JsonHelper.put(item, "size", file.length());
        // Code 201 maps to image, 202 to video, and any other code to file.
        String type = msgType == 201 ? CommonConfig.AttachmentType.IMAGE
                : msgType == 202 ? CommonConfig.AttachmentType.VIDEO : CommonConfig.AttachmentType.FILE;
        JsonHelper.put(item, "type", type);
        if (msgType == 201) {
            BitmapFactory.Options options = new BitmapFactory.Options();
            // Reads only the image header, so width and height are filled in without loading the
            // pixels.
            options.inJustDecodeBounds = true;
            BitmapFactory.decodeFile(file.getPath(), options);
            JsonHelper.put(item, "width", options.outWidth);
            JsonHelper.put(item, "height", options.outHeight);
        }
        return item;
    }
}
