/*
 * Loads a file message's picture into this view through Glide and resizes the view to fit. Types
 * 102 and 202 first go through MediaUtils to get a local frame image, and every other type loads
 * its content directly. The loading flag stays true from the start of a load until Glide succeeds
 * or fails, or until no frame can be had.
 */
package net.garrimex.ui.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.SimpleTarget;

import net.garrimex.data.model.rpa.msg.base.FileMessage;
import net.garrimex.ui.helper.BitmapHelper;
import net.garrimex.utils.MediaUtils;

/**
 * The picture of an image or video message, loaded from its URL; a video shows its first frame.
 */
public class GarriMexLoadingImageView extends ImageView {

    private boolean loading;

    public GarriMexLoadingImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public boolean isLoading() {
        return loading;
    }

    public void loadIntoImageView(final Context context, FileMessage message, final Runnable onLoaded) {
        loading = true;
        int type = message.getMsgType();
        // Only these two types take the frame path, and the frame's path arrives on the main
        // thread before load runs.
        if (type == 102 || type == 202) {
            MediaUtils.getImageForVideo(message.getContent(), path -> load(context, path, onLoaded));
        } else {
            load(context, message.getContent(), onLoaded);
        }
    }

    private void load(Context context, String path, final Runnable onLoaded) {
        // MediaUtils reports null when no frame could be read, and the load ends here without
        // calling onLoaded.
        if (path == null) {
            loading = false;
            return;
        }
        Glide.with(context).load(path).asBitmap().into(new SimpleTarget<Bitmap>() {
            @Override
            public void onResourceReady(Bitmap resource, GlideAnimation<? super Bitmap> glideAnimation) {
                // BitmapHelper.computeSize turns the bitmap's pixel size into the view's width and
                // height. The changed layout params take effect through requestLayout.
                int[] size = BitmapHelper.computeSize(resource.getWidth(), resource.getHeight());
                getLayoutParams().width = size[0];
                getLayoutParams().height = size[1];
                setImageBitmap(resource);
                requestLayout();
                loading = false;
                if (onLoaded != null) {
                    onLoaded.run();
                }
            }

            @Override
            public void onLoadFailed(Exception e, Drawable errorDrawable) {
                loading = false;
            }
        });
    }
}
