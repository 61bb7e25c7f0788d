/*
 * The constructor inflates the input bar and wires send, attach and the three pick buttons to one
 * click handler. Each edit calls a subclass hook, then re-evaluates the send button. The pick
 * buttons ask for the permission their attachment type needs, through GarriMexPermissions, with
 * this view as receiver. When the view, as attachment-picker listener, receives a file, it maps
 * the path to a message type. Unsupported files get a toast; otherwise the tools panel closes and
 * the subclass takes the file.
 */
package net.garrimex.ui.cs.bottom;

import android.Manifest;
import android.content.Context;
import android.os.Build;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;

import androidx.fragment.app.Fragment;

import java.io.File;

import net.garrimex.core.util.permission.GarriMexPermissions;
import net.garrimex.data.attachment.AttachmentPicker;
import net.garrimex.data.attachment.IAttachmentPickerListener;
import net.garrimex.utils.RegexUtil;
import net.garrimex.utils.ResResolver;
import net.garrimex.utils.ToastUtil;

/**
 * The input bar: a text field, an attach button that opens the image / video / file tools, and
 * send. Subclasses decide when send is enabled and what a picked file becomes.
 */
public abstract class BottomManualInputView extends LinearLayout implements View.OnClickListener, IAttachmentPickerListener {

    protected EditText etInput;
    protected View vToolsLayout;
    /**
     * Private, so subclasses change the button's state only through isSendEnabled and
     * refreshSendButtonStatus.
     */
    private final View btnSend;

    public BottomManualInputView(Context context) {
        super(context);
        inflate(context, ResResolver.getLayoutId("garrimex_layout_bottom_manual_input"), this);
        etInput = findViewById(ResResolver.getViewId("garrimex_et_input"));
        vToolsLayout = findViewById(ResResolver.getViewId("garrimex_ll_tools"));
        btnSend = findViewById(ResResolver.getViewId("garrimex_btn_send"));
        btnSend.setOnClickListener(this);
        // All four tool views share this view as their click listener, and onClick tells them
        // apart by resolved view id.
        for (String id : new String[]{"garrimex_iv_attach", "garrimex_tv_pick_image", "garrimex_tv_pick_video", "garrimex_tv_pick_file"}) {
            findViewById(ResResolver.getViewId(id)).setOnClickListener(this);
        }
        etInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // The hook runs before the refresh, so a subclass can update state that its
                // isSendEnabled override reads.
                onInputTextChanged(s);
                refreshSendButtonStatus();
            }
        });
    }

    /**
     * By default send needs non-whitespace text: "  hi " trims to "hi" and enables it, while "   "
     * trims to "" and disables it.
     */
    protected boolean isSendEnabled(String trimmedInput) {
        return trimmedInput.length() > 0;
    }

    protected void onInputTextChanged(CharSequence sequence) {
    }

    public abstract Fragment getHostFragment();

    /** The message type of a picked file, or -1 when it can't be sent. */
    protected abstract int getMsgTypeByPath(String path);

    protected abstract void onMessageTypeConfirmed(int msgType, File selectedFile);

    public void refreshSendButtonStatus() {
        boolean enabled = isSendEnabled(etInput.getText().toString().trim());
        btnSend.setEnabled(enabled);
        // A disabled button is also dimmed to 40% opacity, so its state is visible.
        btnSend.setAlpha(enabled ? 1f : 0.4f);
    }

    protected boolean isSupportedFileType(String path) {
        // The match ignores case, needs at least one character before the extension and allows a
        // trailing query without whitespace or quotes. "Report.PDF" and "a.docx?v=2" fit; "a.png"
        // does not.
        return RegexUtil.isMatch(path, "(?i).+\\.(pdf|docx?|xlsx?|pptx?|txt|csv|zip|rar|7z)(?:\\?[^\\s\"']*)?");
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        // Ids are resolved at runtime, so this is an if-chain rather than a switch. Clicks on
        // other views do nothing.
        if (id == ResResolver.getViewId("garrimex_iv_attach")) {
            // The attach button only shows or hides the tools panel; picking starts from the tool
            // buttons.
            vToolsLayout.setVisibility(vToolsLayout.getVisibility() == VISIBLE ? GONE : VISIBLE);
        } else if (id == ResResolver.getViewId("garrimex_tv_pick_image")) {
            requestPermission(AttachmentPicker.TYPE_IMAGE);
        } else if (id == ResResolver.getViewId("garrimex_tv_pick_video")) {
            requestPermission(AttachmentPicker.TYPE_VIDEO);
        } else if (id == ResResolver.getViewId("garrimex_tv_pick_file")) {
            requestPermission(AttachmentPicker.TYPE_FILE);
        }
    }

    protected void requestPermission(int attachmentType) {
        // Uses request code 1002. Subclasses that need their result routed to another annotated
        // method call the two-argument form.
        requestPermission(1002, attachmentType);
    }

    /**
     * Asks for what reading the attachment type needs: the media permission of images or videos
     * from Android 13 on, storage before; a file needs none. The result goes to this view's
     * method annotated with the request code.
     */
    protected void requestPermission(int requestCode, int attachmentType) {
        String[] permissions;
        if (attachmentType == AttachmentPicker.TYPE_FILE) {
            // A plain file asks for no permission, but the request still goes through
            // GarriMexPermissions with an empty list.
            permissions = new String[0];
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            // On Android 13 and later, any type other than image asks for the video permission.
            permissions = new String[]{attachmentType == AttachmentPicker.TYPE_IMAGE
                    ? Manifest.permission.READ_MEDIA_IMAGES : Manifest.permission.READ_MEDIA_VIDEO};
        } else {
            permissions = new String[]{Manifest.permission.READ_EXTERNAL_STORAGE};
        }
        // The attachment type travels with the request, alongside the request code.
        GarriMexPermissions.getInstance().request(this, getHostFragment(), requestCode, permissions, attachmentType);
    }

    @Override
    public void onAttachmentPicked(File file) {
        int msgType = getMsgTypeByPath(file.getPath());
        // The tools panel stays open after an unsupported pick, so the user can choose again.
        if (msgType == -1) {
            ToastUtil.INSTANCE.makeRawToast(getContext(), ResResolver.getString("garrimex_file_type_unsupported"));
            return;
        }
        // The panel is hidden before the subclass gets the file, so it is closed whatever the
        // subclass does next.
        vToolsLayout.setVisibility(GONE);
        onMessageTypeConfirmed(msgType, file);
    }
}
