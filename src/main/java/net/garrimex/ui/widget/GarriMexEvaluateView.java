/*
 * A prompt line over a row of two outlined buttons, with the rating state deciding what is shown.
 * setFaqData stores the question and the search-record and FAQ ids that a later tap sends.
 * evaluate posts them with the boolean choice. Only the server's success switches the view to
 * STATE_RATED, which shows the thanks and hides the buttons.
 */
package net.garrimex.ui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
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
 * Asks whether a help-center answer helped. The choice is sent with the answer's search record;
 * once the server took it, a thank-you replaces the buttons.
 */
public class GarriMexEvaluateView extends LinearLayout {

    /** The buttons are shown. */
    public static final int STATE_ASK = 1;
    /** The answer was rated. */
    public static final int STATE_RATED = 2;

    private final TextView prompt;
    private final LinearLayout buttons;
    /**
     * The three fields start as empty strings, so a tap before setFaqData still sends all keys,
     * with empty values.
     */
    private String question = "";
    private String searchRecordId = "";
    private String faqId = "";

    public GarriMexEvaluateView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        prompt = new TextView(context);
        addView(prompt);
        buttons = new LinearLayout(context);
        buttons.setGravity(Gravity.CENTER_VERTICAL);
        addView(buttons);
        addButton(context, ResResolver.getString("garrimex_helpful"), true);
        addButton(context, ResResolver.getString("garrimex_unhelpful"), false);
        // Without this call the prompt would stay empty until some state is set.
        setEvaluateState(STATE_ASK);
    }

    private void addButton(Context context, String text, final boolean helpful) {
        GarriMexButton button = new GarriMexButton(context).setText(text).useSmallSize()
                .setOutlineChrome(Styles.getColor(CommonConfig.DefaultValues.themeColor), Styles.getColor(CommonConfig.DefaultValues.themeColor));
        button.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                evaluate(helpful);
            }
        });
        LayoutParams params = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        params.setMarginEnd(Styles.dpToPx(context, 8));
        buttons.addView(button, params);
    }

    public void setFaqData(String question, String searchRecordId, String faqId) {
        this.question = question;
        this.searchRecordId = searchRecordId;
        this.faqId = faqId;
    }

    /**
     * Only STATE_ASK shows the buttons. STATE_RATED, or any other value, shows the thank-you text
     * and hides them.
     */
    public void setEvaluateState(int state) {
        boolean ask = state == STATE_ASK;
        Styles.reRenderTextView(prompt, ResResolver.getString(ask ? "garrimex_answer_helpful" : "garrimex_feedback_thanks"),
                Styles.getColorWithAlpha(CommonConfig.DefaultValues.textColor, 0.6), true, 12);
        buttons.setVisibility(ask ? VISIBLE : GONE);
    }

    private void evaluate(boolean helpful) {
        // The values are read when the tap happens, so setFaqData must have run for the current
        // answer before the user taps.
        JSONObject params = JsonHelper.getJsonObject();
        JsonHelper.put(params, "searchRecordId", searchRecordId);
        JsonHelper.put(params, "question", question);
        JsonHelper.put(params, "faqId", faqId);
        JsonHelper.put(params, "helpful", helpful);
        HttpClient.post(ApiPath.AI_SEARCH_RATE, params, new ReqCallback<String>() {
            @Override
            public void onReqSuccess(String result) {
                setEvaluateState(STATE_RATED);
            }

            // A failed request leaves the state as it is, so the buttons stay visible and can be
            // tapped again.
            @Override
            public void onFailure(String url, int code, String msg) {
            }
        });
    }
}
