/*
 * Two pill-styled text buttons whose shared state is the feedback code. A tap goes through
 * evaluate, which posts the callback's request data plus the choice. Only the server's success
 * sets the code, restyles the buttons and tells the callback. refreshViewState can also set the
 * code directly for an earlier rating, and any non-zero code blocks further taps.
 */
package net.garrimex.ui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import net.garrimex.common.CommonConfig;
import net.garrimex.common.ApiPath;
import net.garrimex.core.net.http.HttpClient;
import net.garrimex.core.net.http.callback.ReqCallback;
import net.garrimex.core.net.json.JsonHelper;
import net.garrimex.utils.ResResolver;
import net.garrimex.utils.Styles;

import org.json.JSONObject;

/**
 * Helpful / not-helpful buttons under a bot answer. A tap sends the choice with the callback's
 * request data; once the server took it, the callback hears of it. Without a callback the
 * buttons only show the stored choice.
 */
public class GarriMexEvaluateButtonView extends LinearLayout {

    public interface OnGarriMexEvaluateViewCallback {
        void onEvaluated(boolean isHelpful);

        JSONObject requestDataForFeedback();
    }

    private final TextView helpful;
    private final TextView unhelpful;
    private OnGarriMexEvaluateViewCallback callback;
    /**
     * Starts at 0 and changes only through refreshViewState.
     */
    private int feedback;

    public GarriMexEvaluateButtonView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        helpful = addButton(context, ResResolver.getString("garrimex_helpful"), true);
        unhelpful = addButton(context, ResResolver.getString("garrimex_unhelpful"), false);
    }

    private TextView addButton(Context context, String text, final boolean isHelpful) {
        TextView button = new TextView(context);
        button.setText(text);
        int padding = Styles.dpToPx(context, 8);
        button.setPadding(padding, padding / 2, padding, padding / 2);
        button.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                evaluate(isHelpful);
            }
        });
        LayoutParams params = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        params.setMarginEnd(padding);
        addView(button, params);
        return button;
    }

    public void setOnGarriMexEvaluateViewCallback(OnGarriMexEvaluateViewCallback callback) {
        this.callback = callback;
    }

    /** 0 not rated, 1 helpful, 2 not helpful: the chosen button is highlighted. */
    public void refreshViewState(int feedback) {
        this.feedback = feedback;
        style(helpful, feedback == 1);
        style(unhelpful, feedback == 2);
    }

    /**
     * The chosen button gets the highlight colour with a 0.1-alpha fill, the other the text colour
     * with a zero-alpha fill. Both pass their colour at 0.4 alpha as the second colour.
     */
    private void style(TextView button, boolean chosen) {
        String color = chosen ? CommonConfig.DefaultValues.highlightColor : CommonConfig.DefaultValues.textColor;
        button.setTextColor(Styles.getColor(color));
        button.setBackground(Styles.getFilledDrawableWithStroke(getContext(),
                Styles.getColorWithAlpha(color, chosen ? 0.1 : 0), Styles.getColorWithAlpha(color, 0.4), 999, 1));
    }

    public void setMaxWidth(int maxWidth) {
        // Each button may take at most half, so a maxWidth of 600 px caps each at 300 px.
        helpful.setMaxWidth(maxWidth / 2);
        unhelpful.setMaxWidth(maxWidth / 2);
    }

    /** The width both buttons need side by side. */
    public int getMinWidth() {
        // UNSPECIFIED specs let both buttons take their natural width, which getMeasuredWidth then
        // reports.
        measure(MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED), MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
        return getMeasuredWidth();
    }

    /** A rated answer is not rated again. */
    private void evaluate(final boolean isHelpful) {
        // Without a callback there is no request data to send, and after a success feedback is 1
        // or 2, so either way the tap does nothing.
        if (callback == null || feedback != 0) {
            return;
        }
        // Captured at tap time, so the success reaches the callback whose data was sent even if
        // another is set meanwhile.
        final OnGarriMexEvaluateViewCallback current = callback;
        JSONObject params = current.requestDataForFeedback();
        // The key goes into the object the callback returned: 1 for helpful, 2 for not helpful,
        // matching refreshViewState's codes.
        JsonHelper.put(params, "feedback", isHelpful ? 1 : 2);
        HttpClient.post(ApiPath.BOT_FEEDBACK, params, new ReqCallback<String>() {
            @Override
            public void onReqSuccess(String result) {
                refreshViewState(isHelpful ? 1 : 2);
                current.onEvaluated(isHelpful);
            }

            @Override
            public void onFailure(String url, int code, String msg) {
            }
        });
    }
}
