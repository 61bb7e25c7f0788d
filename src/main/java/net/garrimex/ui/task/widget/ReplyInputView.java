/*
 * Extends the bottom input bar into a reply composer with a horizontal strip of attachment drafts
 * above the text field. bind attaches a TaskReplyDraft, copies its text into the field and
 * rebuilds the strip; later edits flow back into the draft, and the draft decides whether send is
 * enabled. Picking an attachment runs through a limit check, a permission request with code 1002,
 * the picker, a file-type-to-message-type mapping and then the listener. startItemUpload uploads
 * one draft item, stores its URL and metadata, and redraws the strip through the view's message
 * queue. Each tile shows uploading or failed state, previews once uploaded, can be deleted, and
 * retries on tapping its fail icon.
 */
package net.garrimex.ui.task.widget;

import android.content.Context;
import android.graphics.Outline;
import android.os.Build;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewOutlineProvider;
import android.widget.EditText;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import java.io.File;

import net.garrimex.common.ComposerConfig;
import com.bumptech.glide.Glide;
import org.greenrobot.eventbus.EventBus;
import net.garrimex.core.util.permission.IPermissionCallback;
import net.garrimex.core.util.permission.Permission;
import net.garrimex.core.util.permission.RequestAlertHelper;
import net.garrimex.data.attachment.AttachmentPicker;
import net.garrimex.data.attachment.IAttachmentPickerListener;
import net.garrimex.ui.cs.bottom.BottomManualInputView;
import net.garrimex.ui.preview.PreviewActivity;
import net.garrimex.ui.preview.data.PreviewInfo;
import net.garrimex.ui.task.detail.TaskReplyDraft;
import net.garrimex.utils.FileUtil;
import net.garrimex.utils.MediaUtils;
import net.garrimex.utils.RegexUtil;
import net.garrimex.utils.ResResolver;
import net.garrimex.utils.Styles;
import net.garrimex.utils.ToastUtil;
import net.garrimex.utils.UploadFileHelper;
import net.garrimex.utils.VisualPolishTokens;

import okhttp3.Call;

import org.json.JSONObject;

public class ReplyInputView extends BottomManualInputView implements IAttachmentPickerListener {

    /**
     * Sizes in dp, converted with Styles.dpToPx where used: media tiles are 64x64, file tiles
     * 120x64, and DRAFT_CORNER_DP serves as both the corner radius and the gap between tiles.
     */
    private static final int DRAFT_MEDIA_SIZE_DP = 64;
    private static final int DRAFT_FILE_WIDTH_DP = 120;
    private static final int DRAFT_FILE_HEIGHT_DP = 64;
    private static final int DRAFT_CORNER_DP = 8;

    /**
     * These three stay null when garrimex_ll_input is not found, and every method that touches
     * them checks for null first.
     */
    private View draftRoot;
    private LinearLayout draftRow;
    private HorizontalScrollView draftScroll;
    private Fragment hostFragment;
    /**
     * The bound draft. While it is null, send stays disabled, the strip stays hidden and text
     * edits are not recorded.
     */
    private TaskReplyDraft draft;
    private OnUserInputListener listener;

    /**
     * The draft rows are inflated before applyComposerBarBackground so that draftRoot already
     * exists and gets painted along with the rest of the bar.
     */
    public ReplyInputView(Context context) {
        super(context);
        setOrientation(LinearLayout.VERTICAL);
        setPadding(0, 0, 0, Styles.dpToPx(context, 10));
        // Replaces any focus listener already set on the inherited input field with none.
        etInput.setOnFocusChangeListener(null);
        inflateDraftRows(context);
        applyComposerBarBackground();
        restyleInput(context);
    }

    private void paintView(View view, int color) {
        if (view != null) {
            view.setBackgroundColor(color);
        }
    }

    /**
     * Receives the outcome of the request made with code 1002 in requestPermission. GRANTED and
     * NONE open the picker with the host fragment and this view as listener. The three refusal
     * states pass the result and callback to the denied-permission alert instead.
     */
    @Permission(requestCode = 1002)
    private void onPermissionResult(Permission.Result result, IPermissionCallback callback, int attachmentType) {
        switch (result) {
            case GRANTED:
            case NONE:
                AttachmentPicker.INSTANCE
                        .setPickerHost(hostFragment)
                        .setAttachmentPickerListener(this)
                        .launchPicker(attachmentType);
                break;
            case DENIED:
            case RATIONAL:
            case GO_SETTING:
                RequestAlertHelper.showPermissionDeniedAlert(getContext(), result, callback);
                break;
        }
    }

    /**
     * Inflates the draft strip into the input container. When that container is a RelativeLayout,
     * it pins the strip full width to the top and places the text field below it rather than
     * centred. Attach and send lose their vertical centring so they no longer centre against the
     * taller container.
     */
    private void inflateDraftRows(Context context) {
        ViewGroup root = findViewById(
                ResResolver.getViewId("garrimex_ll_input")
        );
        if (root == null) {
            return;
        }

        View.inflate(context, ResResolver.getLayoutId("garrimex_layout_task_reply_draft"), root);
        draftRoot = findViewById(ResResolver.getViewId("garrimex_ll_task_reply_draft"));
        draftRow = findViewById(ResResolver.getViewId("garrimex_ll_task_reply_items"));
        draftScroll = findViewById(ResResolver.getViewId("garrimex_hsv_task_reply_draft"));

        // The casts below rely on RelativeLayout params, which the instanceof check on root
        // allows.
        if (draftRoot != null && root instanceof RelativeLayout && etInput != null) {
            RelativeLayout.LayoutParams rootLp = (RelativeLayout.LayoutParams) draftRoot.getLayoutParams();
            rootLp.width = ViewGroup.LayoutParams.MATCH_PARENT;
            rootLp.addRule(RelativeLayout.ALIGN_PARENT_TOP);
            rootLp.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
            rootLp.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
            draftRoot.setLayoutParams(rootLp);
            alignDraftWithInputIcons();

            RelativeLayout.LayoutParams inputLp = (RelativeLayout.LayoutParams) etInput.getLayoutParams();
            // In RelativeLayout.LayoutParams, adding a rule with subject 0 removes that rule.
            inputLp.addRule(RelativeLayout.CENTER_VERTICAL, 0);
            inputLp.addRule(RelativeLayout.BELOW, ResResolver.getViewId("garrimex_ll_task_reply_draft"));
            etInput.setLayoutParams(inputLp);

            clearCenterVertical(findViewById(ResResolver.getViewId("garrimex_iv_attach")));
            clearCenterVertical(findViewById(ResResolver.getViewId("garrimex_btn_send")));
        }
    }

    private void clearCenterVertical(View view) {
        if (view == null || !(view.getLayoutParams() instanceof RelativeLayout.LayoutParams)) {
            return;
        }
        RelativeLayout.LayoutParams params =
                (RelativeLayout.LayoutParams) view.getLayoutParams();
        params.addRule(RelativeLayout.CENTER_VERTICAL, 0);
        view.setLayoutParams(params);
    }

    private void restyleInput(Context context) {
        if (etInput == null) {
            return;
        }
        VisualPolishTokens.applyStandardInputField(etInput);
    }

    public void setHostFragment(Fragment fragment) {
        this.hostFragment = fragment;
    }

    public void setOnUserInputListener(OnUserInputListener listener) {
        this.listener = listener;
    }

    /**
     * Null until setHostFragment is called; previewDraftItem then falls back to starting the
     * preview from the Context.
     */
    @Override
    public Fragment getHostFragment() {
        return hostFragment;
    }

    /**
     * Builds the bar colour from the configured colour and alpha, then paints this view, its first
     * child, the tools layout, the container, the input row and the draft strip. Any missing view
     * is skipped. The colour is returned so callers can reuse it.
     */
    public int applyComposerBarBackground() {
        int color = Styles.getColorWithAlpha(ComposerConfig.Colors.barColor, ComposerConfig.Colors.barAlpha);
        setBackgroundColor(color);
        if (getChildCount() > 0) {
            paintView(getChildAt(0), color);
        }
        if (vToolsLayout != null) {
            vToolsLayout.setBackgroundColor(color);
        }
        paintView(findViewById(ResResolver.getViewId("garrimex_bottom_view_container")), color);
        paintView(findViewById(ResResolver.getViewId("garrimex_ll_input")), color);
        paintView(draftRoot, color);
        return color;
    }

    /**
     * A null draft clears the field. The text is only replaced when it differs, so rebinding the
     * same text keeps the user's cursor. After a replacement the cursor moves to the end.
     */
    public void bind(TaskReplyDraft draft) {
        this.draft = draft;
        if (etInput != null) {
            String text = draft == null ? "" : draft.getText();
            if (!TextUtils.equals(etInput.getText(), text)) {
                etInput.setText(text);
                etInput.setSelection(etInput.getText().length());
            }
        }
        rebuildDraftRows();
        refreshSendButtonStatus();
    }

    /**
     * Needs an item with a local file. Any earlier call on the same item is cancelled first, so
     * only the newest upload writes its result back. The status becomes UPLOADING and the strip is
     * redrawn before the request starts, so the spinner shows at once.
     */
    public void startItemUpload(final TaskReplyDraft.DraftItem item) {
        if (item == null || item.localFile == null) {
            return;
        }

        if (item.uploadCall != null) {
            item.uploadCall.cancel();
        }

        item.status = TaskReplyDraft.DraftStatus.UPLOADING;
        rebuildDraftRows();
        refreshSendButtonStatus();

        item.uploadCall = UploadFileHelper.getInstance().setOnUploadFileListener(new UploadFileHelper.OnUploadFileListener() {
            @Override
            public void onFileUploaded(String uploadedUrl) {
                // An empty or null URL counts as failure and leaves the item's url untouched. A
                // failed item keeps its file and can be retried from its fail icon.
                boolean failed = TextUtils.isEmpty(uploadedUrl);
                item.status = failed ? TaskReplyDraft.DraftStatus.FAILED : TaskReplyDraft.DraftStatus.SUCCESS;
                if (!failed) {
                    item.url = uploadedUrl;

                    // Each field keeps its current value when the JSON lacks that key. For
                    // example, a result without "width" leaves item.width as it was, while a
                    // "size" of 2048 replaces it.
                    JSONObject attachment = UploadFileHelper.getAttachmentItem(item.msgType, uploadedUrl, item.localFile);
                    if (attachment != null) {
                        item.filename = attachment.optString("filename", item.filename);
                        item.size = attachment.optLong("size", item.size);
                        item.width = attachment.optInt("width", item.width);
                        item.height = attachment.optInt("height", item.height);
                        item.type = attachment.optString("type", item.type);
                    }
                }
                // The redraw goes through refreshDraftAfterUpload, so it is queued on the view's
                // message queue rather than run inside the upload callback.
                refreshDraftAfterUpload();
            }
        }).performUpload(item.localFile);
    }

    /**
     * onUserSend receives the trimmed field text. onUserConfirmAttachment receives the message
     * type and file passed to onMessageTypeConfirmed.
     */
    public interface OnUserInputListener {

        void onUserSend(String text);


        void onUserConfirmAttachment(int msgType, File file);
    }


    @Override
    protected boolean isSendEnabled(String trimmedInput) {
        // The draft judges the already-trimmed text, so whitespace-only input reaches canSend as
        // an empty string.
        return draft != null && draft.canSend(trimmedInput);
    }


    @Override
    protected void onInputTextChanged(CharSequence sequence) {
        // A null sequence is stored as an empty string, so the draft text is never set to null
        // from here.
        if (draft != null) {
            draft.setText(sequence == null ? "" : sequence.toString());
        }
    }


    @Override
    public void onClick(View v) {
        // The base class handles the click first. Only the send button then forwards the trimmed
        // text, and nothing happens here without a listener.
        super.onClick(v);

        if (v.getId() == ResResolver.getViewId("garrimex_btn_send")) {
            String result = etInput.getText().toString().trim();
            if (listener != null) {
                listener.onUserSend(result);
            }
        }
    }

    @Override
    protected void requestPermission(int attachmentType) {
        // At the draft's attachment limit, a toast shows the limit substituted into the string (a
        // limit of 9 inserts "9"), and no permission is requested. Otherwise code 1002 routes the
        // outcome to onPermissionResult.
        if (draft != null && draft.isAtLimit()) {
            ToastUtil.INSTANCE.makeRawToast(
                    getContext(),
                    String.format(
                            ResResolver.getString("garrimex_max_file_limit_android"),
                            String.valueOf(draft.getAttachmentLimit())
                    )
            );
            return;
        }
        requestPermission(1002, attachmentType);
    }

    // Maps a picked file path to its message type, or -1 when the type is not enabled/supported.
    @Override
    protected int getMsgTypeByPath(String path) {
        // Image, video and file checks run in that order, each only if enabled, so a matching
        // image or video extension returns before the generic file check. The patterns are
        // case-insensitive and accept a trailing query after the extension. For example,
        // "a.PNG?x=1" gives 201, "c.heic" gives 204, "d.mov" gives 204 and "e.mp4" gives 202.
        if (ComposerConfig.Attachments.imageEnabled) {
            if (RegexUtil.isMatch(path, "(?i).+\\.(png|jpg|jpeg|gif|heic|bmp)(?:\\?[^\\s\"']*)?")) {
                return RegexUtil.isMatch(path, "(?i).+\\.(png|jpg|jpeg|gif)(?:\\?[^\\s\"']*)?") ?
                        201 :
                        204;
            }
        }
        if (ComposerConfig.Attachments.videoEnabled) {
            if (RegexUtil.isMatch(path,
                    "(?i).+\\.(mp4|avi|3gp|mov|mpeg|mpg|m4v|webm|mkv|rmvb|mov|wmv|flv)(?:\\?[^\\s\"']*)?")) {
                return RegexUtil.isMatch(path, "(?i).+\\.(mp4|3gp|mkv|webm)(?:\\?[^\\s\"']*)?") ?
                        202 :
                        204;
            }
        }

        if (ComposerConfig.Attachments.fileEnabled) {
            if (isSupportedFileType(path)) {
                return 204;
            }
        }

        return -1;
    }

    @Override
    protected void onMessageTypeConfirmed(int msgType, File selectedFile) {
        // Nothing is forwarded without both a file and a listener. Adding the item to the draft is
        // left to the listener.
        if (selectedFile == null || listener == null) return;
        listener.onUserConfirmAttachment(msgType, selectedFile);
    }


    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Unregisters this view from the default EventBus after the base class detach runs.
        EventBus.getDefault().unregister(this);
    }

    /**
     * Discards every tile and rebuilds them all from the draft, so tiles always match the draft's
     * current order and statuses. The strip is hidden when there is no draft or it is empty.
     */
    private void rebuildDraftRows() {
        if (draftRoot == null || draftRow == null) {
            return;
        }
        draftRow.removeAllViews();

        boolean hasItems = draft != null && !draft.getItems().isEmpty();
        draftRoot.setVisibility(hasItems ? VISIBLE : GONE);
        if (draft == null) {
            return;
        }

        for (int index = 0; index < draft.getItems().size(); index++) {
            TaskReplyDraft.DraftItem item = draft.getItems().get(index);
            if (item.kind == TaskReplyDraft.DraftKind.FILE) {
                // The last tile is flagged so rowItemParams gives it no trailing gap.
                draftRow.addView(createFileItem(item, index == draft.getItems().size() - 1));
            } else {
                draftRow.addView(createMediaItem(item, index == draft.getItems().size() - 1));
            }
        }

        if (hasItems) {
            // Scrolls only when tiles exist, so the newest item stays in view after each rebuild.
            scrollDraftToEnd();
        }
    }

    private void scrollDraftToEnd() {
        if (draftScroll == null) {
            return;
        }
        // Posted so fullScroll runs after the newly added tiles are measured; scrolling
        // immediately would use the old content width.
        draftScroll.post(new Runnable() {
            @Override
            public void run() {
                draftScroll.fullScroll(FOCUS_RIGHT);
            }
        });
    }

    /**
     * Inflates a 64dp square tile for non-file items. While uploading, a mask and spinner cover
     * it. On failure the thumbnail dims to 40% and the fail icon appears. The play badge shows
     * only for videos that are neither uploading nor failed. The thumbnail and mask are clipped to
     * an 8dp rounded rectangle.
     */
    private View createMediaItem(final TaskReplyDraft.DraftItem item, boolean last) {
        View view = View.inflate(
                getContext(),
                ResResolver.getLayoutId("garrimex_item_task_reply_draft_media"),
                null
        );
        ImageView thumb = view.findViewById(ResResolver.getViewId("garrimex_iv_draft_thumb"));
        View mask = view.findViewById(ResResolver.getViewId("garrimex_v_draft_mask"));
        View loading = view.findViewById(ResResolver.getViewId("garrimex_loading_draft"));
        View play = view.findViewById(ResResolver.getViewId("garrimex_iv_draft_play"));
        View fail = view.findViewById(ResResolver.getViewId("garrimex_iv_draft_fail"));
        View delete = view.findViewById(ResResolver.getViewId("garrimex_iv_draft_delete"));

        loadThumbnail(thumb, item);

        boolean uploading = item.status == TaskReplyDraft.DraftStatus.UPLOADING;
        boolean failed = item.status == TaskReplyDraft.DraftStatus.FAILED;
        thumb.setAlpha(failed ? 0.4f : 1f);
        mask.setVisibility(uploading ? VISIBLE : GONE);
        loading.setVisibility(uploading ? VISIBLE : GONE);
        play.setVisibility(
                item.kind == TaskReplyDraft.DraftKind.VIDEO && !uploading && !failed
                        ? VISIBLE
                        : GONE
        );
        fail.setVisibility(failed ? VISIBLE : GONE);

        LinearLayout.LayoutParams lp = rowItemParams(DRAFT_MEDIA_SIZE_DP, DRAFT_MEDIA_SIZE_DP, last);
        view.setLayoutParams(lp);
        int r = Styles.dpToPx(getContext(), DRAFT_CORNER_DP);
        applyRoundClip(thumb, r);
        applyRoundClip(mask, r);
        wireDraftItemClicks(view, delete, fail, item);
        return view;
    }

    /**
     * Inflates a 120x64dp file tile with a fill at 72% alpha, a 1-unit stroke at 72% of the text
     * colour, and an icon tinted with the text colour. Text sizes are 12 for the name and 11 for
     * the size. A failed upload dims only the content block to 40%.
     */
    private View createFileItem(final TaskReplyDraft.DraftItem item, boolean last) {
        View view = View.inflate(
                getContext(),
                ResResolver.getLayoutId("garrimex_item_task_reply_draft_file"),
                null
        );
        LinearLayout.LayoutParams lp = rowItemParams(DRAFT_FILE_WIDTH_DP, DRAFT_FILE_HEIGHT_DP, last);
        view.setLayoutParams(lp);

        int fillColor = Styles.getColorWithAlpha(ComposerConfig.Colors.draftFillColor, 0.72f);
        int main = Styles.getColor(ComposerConfig.Colors.draftTextColor);
        int stroke = Styles.getColorWithAlpha(ComposerConfig.Colors.draftTextColor, 0.72f);
        view.setBackground(
                Styles.getFilledDrawableWithStroke(
                        getContext(),
                        fillColor,
                        stroke,
                        DRAFT_CORNER_DP,
                        1
                )
        );

        View content = view.findViewById(ResResolver.getViewId("garrimex_ll_draft_file_content"));
        TextView name = view.findViewById(ResResolver.getViewId("garrimex_tv_draft_file_name"));
        TextView size = view.findViewById(ResResolver.getViewId("garrimex_tv_draft_file_size"));
        View loading = view.findViewById(ResResolver.getViewId("garrimex_loading_draft"));
        View fail = view.findViewById(ResResolver.getViewId("garrimex_iv_draft_fail"));
        View delete = view.findViewById(ResResolver.getViewId("garrimex_iv_draft_delete"));
        ImageView fileIcon = view.findViewById(ResResolver.getViewId("garrimex_iv_draft_file"));

        if (fileIcon != null) {
            fileIcon.setImageDrawable(
                    Styles.getClickableDrawable(getContext(), "garrimex_svg_ic_file", main, false)
            );
        }

        // When the upload gave no filename, the local file's name is used, so a localFile of
        // /x/report.pdf displays "report.pdf".
        String filename = TextUtils.isEmpty(item.filename) && item.localFile != null
                ? item.localFile.getName()
                : item.filename;
        Styles.reRenderTextView(name, filename, main, true, 12);
        Styles.reRenderTextView(size, FileUtil.getFormattedSize(item.size), main, true, 11);

        boolean uploading = item.status == TaskReplyDraft.DraftStatus.UPLOADING;
        boolean failed = item.status == TaskReplyDraft.DraftStatus.FAILED;
        if (content != null) {
            content.setAlpha(failed ? 0.4f : 1f);
        }
        loading.setVisibility(uploading ? VISIBLE : GONE);
        fail.setVisibility(failed ? VISIBLE : GONE);
        wireDraftItemClicks(view, delete, fail, item);
        return view;
    }

    /**
     * Redraws the strip and send state through the message queue. If post returns false because
     * the runnable could not be queued, it runs inline so the update is not lost.
     */
    private void refreshDraftAfterUpload() {
        Runnable refresh = new Runnable() {
            @Override
            public void run() {
                rebuildDraftRows();
                refreshSendButtonStatus();
            }
        };
        if (!post(refresh)) {
            refresh.run();
        }
    }

    /**
     * Converts both sizes to pixels. Every tile except the last gets an 8dp right margin; at
     * density 2, that is 16px for inner tiles and 0 for the last.
     */
    private LinearLayout.LayoutParams rowItemParams(int widthDp, int heightDp, boolean last) {
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
                Styles.dpToPx(getContext(), widthDp),
                Styles.dpToPx(getContext(), heightDp)
        );
        lp.rightMargin = last ? 0 : Styles.dpToPx(getContext(), DRAFT_CORNER_DP);
        return lp;
    }

    /**
     * Pads the strip with the attach icon's start margin and the send button's end margin, so the
     * tiles line up with those icons.
     */
    private void alignDraftWithInputIcons() {
        if (draftRoot == null) {
            return;
        }
        int start = horizontalMarginOf(findViewById(ResResolver.getViewId("garrimex_iv_attach")), true);
        int end = horizontalMarginOf(findViewById(ResResolver.getViewId("garrimex_btn_send")), false);
        draftRoot.setPadding(start, draftRoot.getPaddingTop(), end, draftRoot.getPaddingBottom());
    }

    /**
     * Prefers the relative start or end margin on API 17 and above, then the left or right margin,
     * then a 10dp fallback. A zero margin counts as unset, so marginStart 0 with leftMargin 0
     * yields 10dp.
     */
    private int horizontalMarginOf(View view, boolean start) {
        int fallback = Styles.dpToPx(getContext(), 10);
        if (view == null || !(view.getLayoutParams() instanceof MarginLayoutParams)) {
            return fallback;
        }
        MarginLayoutParams params = (MarginLayoutParams) view.getLayoutParams();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            int margin = start ? params.getMarginStart() : params.getMarginEnd();
            if (margin > 0) {
                return margin;
            }
        }
        int margin = start ? params.leftMargin : params.rightMargin;
        return margin > 0 ? margin : fallback;
    }

    /**
     * Below API 21 this does nothing and corners stay square. The outline reads the view's size
     * each time it is queried, so the rounded clip follows later resizes.
     */
    private void applyRoundClip(View view, final int radius) {
        if (view == null || Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            return;
        }
        view.setOutlineProvider(new ViewOutlineProvider() {
            @Override
            public void getOutline(View view, Outline outline) {
                outline.setRoundRect(0, 0, view.getWidth(), view.getHeight(), radius);
            }
        });
        view.setClipToOutline(true);
    }

    /**
     * A tap on the tile opens the preview. Delete removes the item from the draft and then redraws
     * the strip and send state. Fail retries the upload only if the item is still FAILED, so a
     * tile drawn before a status change does not start a second upload.
     */
    private void wireDraftItemClicks(
            View view,
            View delete,
            View fail,
            final TaskReplyDraft.DraftItem item
    ) {
        view.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                previewDraftItem(item);
            }
        });
        if (delete != null) {
            delete.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (draft != null) {
                        draft.remove(item);
                    }
                    rebuildDraftRows();
                    refreshSendButtonStatus();
                }
            });
        }
        if (fail != null) {
            fail.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (item.status == TaskReplyDraft.DraftStatus.FAILED) {
                        startItemUpload(item);
                    }
                }
            });
        }
    }

    private void previewDraftItem(TaskReplyDraft.DraftItem item) {
        // Only uploaded items with a URL open a preview; taps on uploading or failed tiles are
        // ignored.
        if (item == null || item.status != TaskReplyDraft.DraftStatus.SUCCESS || TextUtils.isEmpty(item.url)) {
            return;
        }
        // File previews also carry the filename, while media previews get the URL alone.
        PreviewInfo info = item.kind == TaskReplyDraft.DraftKind.FILE
                ? PreviewInfo.get(item.url, item.filename)
                : PreviewInfo.get(item.url);
        // Starts the preview from the host fragment when one is set, and otherwise from the
        // Context.
        Fragment fragment = getHostFragment();
        if (fragment != null) {
            PreviewActivity.startAct(fragment, info);
        } else {
            PreviewActivity.startAct(getContext(), info);
        }
    }

    /**
     * Loads the local file into the thumbnail with Glide. For videos, a frame image path from
     * MediaUtils, fetched synchronously, replaces the video path when it is non-empty; otherwise
     * Glide gets the video path itself. Any exception is swallowed, leaving the thumbnail as it
     * was.
     */
    private void loadThumbnail(ImageView thumb, TaskReplyDraft.DraftItem item) {
        if (thumb == null || item == null || item.localFile == null) {
            return;
        }
        try {
            String path = item.localFile.getAbsolutePath();
            if (item.kind == TaskReplyDraft.DraftKind.VIDEO) {
                String image = MediaUtils.getImageForVideoSync(item.localFile.getPath());
                if (!TextUtils.isEmpty(image)) {
                    path = image;
                }
            }
            Glide.with(getContext()).load(path).into(thumb);
        } catch (Exception ignored) {
        }
    }


}
