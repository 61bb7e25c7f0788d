/*
 * Holds one task reply across the composer's lifetime. Attachments join through tryAdd, up to
 * five. canSend gates the send. beginSubmit snapshots what is sent. On the server's answer,
 * endSubmit keeps everything for a retry, while clearSubmitted drops only the snapshot, so
 * anything added during the send survives. Leaving the screen calls clearUnsent, which keeps just
 * a send that is still under way.
 */
package net.garrimex.ui.task.detail;

import android.text.TextUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import net.garrimex.core.net.json.JsonHelper;

import okhttp3.Call;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The reply being written on a task: its text and attachments. It outlives the composer sheet,
 * and what was sent stays until the server confirms it.
 */
public class TaskReplyDraft {

    /**
     * A sixth tryAdd returns false and leaves the list unchanged.
     */
    public static final int ATTACHMENT_LIMIT = 5;

    public enum DraftKind {IMAGE, VIDEO, FILE}

    public enum DraftStatus {UPLOADING, SUCCESS, FAILED}

    /**
     * One attachment. remove cancels its upload call, and toRequestParams reads url, filename,
     * size, type, width and height once status is SUCCESS.
     */
    public static class DraftItem {
        public DraftKind kind;
        public int msgType;
        public File localFile;
        public String filename;
        public long size;
        public DraftStatus status;
        public Call uploadCall;
        public String url;
        public int width;
        public int height;
        public String type;
    }

    /**
     * Starts as "" rather than null, so getText is non-null until a caller sets null.
     */
    private String text = "";
    private final List<DraftItem> items = new ArrayList<>();
    private boolean submitting;
    private String submittedText;
    /**
     * References to the items sent by the last beginSubmit, which clearSubmitted and clearUnsent
     * compare against.
     */
    private final List<DraftItem> submittedItems = new ArrayList<>();

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }

    public List<DraftItem> getItems() {
        // The live list: changes made through it skip the attachment limit.
        return items;
    }

    public int getAttachmentLimit() {
        return ATTACHMENT_LIMIT;
    }

    public boolean isAtLimit() {
        return items.size() >= ATTACHMENT_LIMIT;
    }

    /** Adds the item unless the draft is full. */
    public boolean tryAdd(DraftItem item) {
        if (isAtLimit()) {
            return false;
        }
        items.add(item);
        return true;
    }

    public void remove(DraftItem item) {
        if (item.uploadCall != null) {
            // Cancelling stops an upload that is still running from finishing after its item is
            // gone.
            item.uploadCall.cancel();
        }
        // DraftItem does not override equals, so removal is by identity.
        items.remove(item);
    }

    /**
     * Not while a send is under way or an attachment is still uploading; then there must be text
     * or an uploaded attachment.
     */
    public boolean canSend(String trimmedText) {
        if (submitting) {
            return false;
        }
        boolean uploaded = false;
        for (DraftItem item : items) {
            if (item.status == DraftStatus.UPLOADING) {
                return false;
            }
            // Examples: [UPLOADING, SUCCESS] gives false; [FAILED] with "" gives false; [FAILED]
            // with "hi" gives true, and the failed item is simply left out of the request.
            uploaded |= item.status == DraftStatus.SUCCESS;
        }
        return uploaded || !TextUtils.isEmpty(trimmedText);
    }

    public void beginSubmit() {
        submitting = true;
        submittedText = text;
        submittedItems.clear();
        // Only references are copied, so items added after this point are not part of the send.
        submittedItems.addAll(items);
    }

    /** The send failed: the content stays, to be sent again. */
    public void endSubmit() {
        // The snapshot stays until the next beginSubmit replaces it.
        submitting = false;
    }

    /** The server took the reply: what was sent leaves the draft, what was added since stays. */
    public void clearSubmitted() {
        submitting = false;
        // Text typed during the send is kept: if "hi" was sent and the field now reads "hi there",
        // it stays.
        if (TextUtils.equals(text, submittedText)) {
            text = "";
        }
        items.removeAll(submittedItems);
        submittedItems.clear();
        submittedText = null;
    }

    /** The screen is left: everything not under way is dropped. */
    public void clearUnsent() {
        if (submitting) {
            text = submittedText;
            // The draft shrinks to exactly what is being sent, so a later clearSubmitted sees
            // equal text and empties it.
            items.retainAll(submittedItems);
        } else {
            // Nothing is being sent, so both text and attachments are dropped.
            text = "";
            items.clear();
        }
    }

    /** {"content": text, "attachments": [the uploaded items]}. */
    public JSONObject toRequestParams(String text) {
        // Only SUCCESS items go out, so items still uploading or failed are skipped. The content
        // comes from the argument, not from the stored text.
        JSONArray attachments = new JSONArray();
        for (DraftItem item : items) {
            if (item.status == DraftStatus.SUCCESS) {
                JSONObject attachment = JsonHelper.getJsonObject();
                JsonHelper.put(attachment, "url", item.url);
                JsonHelper.put(attachment, "filename", item.filename);
                JsonHelper.put(attachment, "size", item.size);
                JsonHelper.put(attachment, "type", item.type);
                JsonHelper.put(attachment, "width", item.width);
                JsonHelper.put(attachment, "height", item.height);
                attachments.put(attachment);
            }
        }
        JSONObject params = JsonHelper.getJsonObject();
        JsonHelper.put(params, "content", text);
        JsonHelper.put(params, "attachments", attachments);
        return params;
    }

    /** The reply as a message shows it: the text, with the attachments in the message content's form. */
    public static String toDisplayContent(String text, JSONArray attachments) {
        // Without attachments the plain text is returned as it is. Otherwise it is a JSON string:
        // text "ok" with one attachment gives {"content":"ok","attachments":[…]}.
        if (attachments == null || attachments.length() == 0) {
            return text;
        }
        JSONObject content = JsonHelper.getJsonObject();
        JsonHelper.put(content, "content", text);
        JsonHelper.put(content, "attachments", attachments);
        return content.toString();
    }
}
