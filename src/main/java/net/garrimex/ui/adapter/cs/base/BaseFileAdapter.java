/*
 * Renders a file-attachment message bubble: convert runs BaseMsgAdapter's shared binding, then,
 * for FileMessage items only, styles the container, wires taps and fills the name, size and icon
 * views. The name's maximum width is screen width minus fixed gaps and the two icon widths, scaled
 * with the same getScaledSize factor that sizes the icons.
 */
package net.garrimex.ui.adapter.cs.base;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import net.garrimex.common.CommonConfig;
import net.garrimex.core.ui.adapter.ViewHolder;
import net.garrimex.data.model.rpa.msg.base.FileMessage;
import net.garrimex.data.model.rpa.msg.base.Message;
import net.garrimex.ui.adapter.cs.BaseMsgAdapter;
import net.garrimex.ui.preview.PreviewActivity;
import net.garrimex.ui.preview.data.PreviewInfo;
import net.garrimex.utils.AppInfoUtil;
import net.garrimex.utils.ResResolver;
import net.garrimex.utils.Styles;

@SuppressWarnings("All")
public abstract class BaseFileAdapter extends BaseMsgAdapter {

    public BaseFileAdapter(Context context, Fragment fragment) {
        super(context, fragment);
    }

    /**
     * A message carried as a quote gets a translucent text-colour fill (alpha 0.2), and this check
     * comes before the agent and user checks. Otherwise agent and user messages get their side's
     * bubble drawable for the current RTL direction, and if none of the three holds the background
     * is left as it was.
     */
    private void setupAttachmentContainer(ViewHolder holder, FileMessage message) {
        RelativeLayout rlFileContainer = holder.getView(ResResolver.getViewId("garrimex_rl_file_container"));

        if (isCarriedQuotedMessage(message)) {
            rlFileContainer.setBackgroundColor(Styles.getColorWithAlpha(CommonConfig.DefaultValues.textColor , 0.2f));
        } else if (message.isAgentMessage()) {
            rlFileContainer.setBackground(getAdminBackgroundDrawable(isCurrentRtl, false));
        } else if (message.isUserMessage()) {
            rlFileContainer.setBackground(getUserBackgroundDrawable(isCurrentRtl, false));
        }

        rlFileContainer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The preview opens only when getMsgStatus() returns exactly 1; any other status
                // makes the tap do nothing.
                if (message.getMsgStatus() != 1) {
                    return;
                }
                PreviewInfo previewInfo = PreviewInfo.get(message.getContent(), message.getFileName());
                PreviewActivity.startAct(mFragment, previewInfo);
            }
        });

    }

    private void renderAttachment(ViewHolder holder, FileMessage message) {
        TextView tvFileName = holder.getView(getViewId("garrimex_tv_file_name"));
        // The cap depends on font scale, portrait visibility and quoting, so it is recomputed on
        // every bind.
        tvFileName.setMaxWidth(getRightfulMaxWidthForFileName(message));
        Styles.reRenderTextView(tvFileName , message.getFileName() , Styles.getColorWithAlpha(CommonConfig.DefaultValues.textColor , 0.8d) , true , 14);

        TextView tvSize = holder.getView(getViewId("garrimex_tv_file_size"));
        Styles.reRenderTextView(tvSize , message.getFileSize() , Styles.getColorWithAlpha(CommonConfig.DefaultValues.textColor , 0.8D) , true , 14);

        ImageView ivFile = holder.getView(getViewId("garrimex_iv_file"));
        renderImageViewWithFixedWidthAndHeight(ivFile , "garrimex_svg_ic_file" , 36 , 45);

        // The download icon passes the content value straight to AppInfoUtil.openWithBrowser,
        // without the status check that the container tap applies.
        ImageView ivDownload = holder.getView(getViewId("garrimex_iv_download"));
        renderImageViewWithFixedWidthAndHeight(ivDownload , "garrimex_svg_ic_download" , 23 , 20);
        ivDownload.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AppInfoUtil.openWithBrowser(mContext , message.getContent());
            }
        });
    }
    
    @Override
    public void convert(final ViewHolder holder, Message abstractMessage, int position) {
        // Shared binding runs first; messages that are not FileMessage get only that binding.
        super.convert(holder, abstractMessage, position);

        if (abstractMessage instanceof FileMessage) {
            final FileMessage message = (FileMessage) abstractMessage;
            setupContainerWithActionAndQuotation(holder , abstractMessage);
            setupAttachmentContainer(holder, message);
            renderAttachment(holder, message);
        }

    }

    /**
     * Starts from the screen width in pixels and subtracts dp gaps plus the two icon widths (36
     * and 23) scaled as the icons are. Example at fontScale 1.0 with no portrait and no quote:
     * 10+20+36+20+23+60 = 169dp removed. A visible portrait removes a further 50dp, and a quote a
     * further 20dp.
     */
    protected int getRightfulMaxWidthForFileName(Message message) {
        int fileNameMaxWidth = Styles.getScreenWidth(mContext);
        fileNameMaxWidth -= dip2px(mContext , 10f);
        fileNameMaxWidth -= dip2px(mContext , 20f);
        fileNameMaxWidth -= dip2px(mContext , getScaledSize(36f));
        fileNameMaxWidth -= dip2px(mContext , 20f);
        fileNameMaxWidth -= dip2px(mContext , getScaledSize(23f));
        fileNameMaxWidth -= dip2px(mContext , 60f);
        if (isPortraitVisible()) {
            fileNameMaxWidth -= dip2px(mContext , 40f);
            fileNameMaxWidth -= dip2px(mContext , 10f);
        }
        if (isCarriedQuotedMessage(message)) {
            fileNameMaxWidth -= Styles.dpToPx(mContext , 20f);
        }

        return fileNameMaxWidth;
    }

    /**
     * Font scale is capped at 1.3: at scale 1.0 an input of 36 stays 36, and at scale 2.0 it
     * becomes 36 × 1.3 = 46.8.
     */
    protected float getScaledSize(float f) {
        return f * Math.min(1.3F, CommonConfig.DefaultValues.fontScale);
    }

    protected void renderImageViewWithFixedWidthAndHeight(ImageView imageView, String iconAssetId , int width , int height) {
        imageView.setImageDrawable(Styles.getClickableDrawable(mContext , 
                iconAssetId ,
                Styles.getColor(CommonConfig.DefaultValues.iconColor),
                false));

        // Both sides use the same capped factor, so a 36×45 icon keeps its ratio. The view must
        // already have layout params.
        ViewGroup.LayoutParams lp = imageView.getLayoutParams();
        lp.width = dip2px(mContext , getScaledSize(width));
        lp.height = dip2px(mContext , getScaledSize(height));
        imageView.setLayoutParams(lp);
    }
}
