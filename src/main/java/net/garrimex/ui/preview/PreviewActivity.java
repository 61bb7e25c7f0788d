/*
 * Callers start this through startAct with a serialized PreviewInfo. onCreate builds the whole
 * screen in code on a black root. It picks one view by the info's type: a full-screen image loaded
 * by Glide, a centred video that starts at once, or the file name as text that opens the URL in
 * the browser on a tap. A missing info closes the screen before anything is shown.
 */
package net.garrimex.ui.preview;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.VideoView;

import androidx.fragment.app.Fragment;

import com.bumptech.glide.Glide;

import net.garrimex.ui.preview.data.PreviewInfo;
import net.garrimex.utils.AppInfoUtil;

/**
 * Shows an image or plays a video full screen; a file shows its name and opens in the browser on
 * a tap.
 */
public class PreviewActivity extends Activity {

    public static final String EXTRA_PREVIEW_INFO = "preview_info";

    public static void startAct(Fragment fragment, PreviewInfo info) {
        // A fragment that is not attached has no context, and then nothing is started.
        if (fragment != null && fragment.getContext() != null) {
            startAct(fragment.getContext(), info);
        }
    }

    public static void startAct(Context context, PreviewInfo info) {
        Intent intent = new Intent(context, PreviewActivity.class).putExtra(EXTRA_PREVIEW_INFO, info);
        // Starting an activity from a context that is not an Activity needs the new-task flag.
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        final PreviewInfo info = (PreviewInfo) getIntent().getSerializableExtra(EXTRA_PREVIEW_INFO);
        FrameLayout root = new FrameLayout(this);
        root.setBackgroundColor(Color.BLACK);
        FrameLayout.LayoutParams center = new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.CENTER);
        // Finishing returns before setContentView, so a launch without the extra never shows a
        // blank screen.
        if (info == null) {
            finish();
            return;
        }
        if (info.type == PreviewInfo.TYPE_IMAGE) {
            ImageView image = new ImageView(this);
            root.addView(image, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
                    FrameLayout.LayoutParams.MATCH_PARENT));
            // The image fills the screen, and Glide loads it into the view tied to this activity's
            // lifecycle.
            Glide.with(this).load(info.url).into(image);
        } else if (info.type == PreviewInfo.TYPE_VIDEO) {
            VideoView video = new VideoView(this);
            root.addView(video, center);
            // The video is centred at its own size and starts right away, with no media controls
            // attached.
            video.setVideoURI(Uri.parse(info.url));
            video.start();
        } else {
            TextView file = new TextView(this);
            file.setTextColor(Color.WHITE);
            // With no file name, for example when the info came from get(url), the URL itself is
            // shown.
            file.setText(TextUtils.isEmpty(info.fileName) ? info.url : info.fileName);
            file.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    AppInfoUtil.openWithBrowser(PreviewActivity.this, info.url);
                }
            });
            root.addView(file, center);
        }
        setContentView(root);
    }
}
