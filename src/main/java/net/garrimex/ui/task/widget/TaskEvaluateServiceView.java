/*
 * Builds a vertical form in code: a title, five star labels, a comment field and a submit button.
 * Tapping star n sets the rate to n and redraws every star, and submit passes the rate and trimmed
 * comment to the task listener. The rate starts at 0, so nothing can be submitted until a star is
 * chosen.
 */
package net.garrimex.ui.task.widget;

import android.content.Context;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import net.garrimex.common.CommonConfig;
import net.garrimex.ui.task.ITaskEventListener;
import net.garrimex.ui.widget.GarriMexButton;
import net.garrimex.utils.ResResolver;
import net.garrimex.utils.Styles;
import net.garrimex.utils.ToastUtil;

/**
 * Rates a task's service: one to five stars and a comment.
 */
public class TaskEvaluateServiceView extends LinearLayout {

    private static final int MAX_STAR = 5;

    private final LinearLayout stars;
    private final EditText comment;
    private ITaskEventListener listener;
    private int rate;

    public TaskEvaluateServiceView(Context context) {
        super(context);
        setOrientation(VERTICAL);
        int padding = Styles.dpToPx(context, 12);
        setPadding(padding, padding, padding, padding);
        TextView title = new TextView(context);
        Styles.reRenderTextView(title, ResResolver.getString("garrimex_rate_request"));
        addView(title);
        stars = new LinearLayout(context);
        addView(stars);
        for (int i = 1; i <= MAX_STAR; i++) {
            // The final copy gives each click lambda its own 1–5 value.
            final int star = i;
            TextView starView = new TextView(context);
            starView.setOnClickListener(v -> {
                rate = star;
                drawStars();
            });
            stars.addView(starView);
        }
        // This must come after the loop, because drawStars reads the five star views by child
        // index.
        drawStars();
        comment = new EditText(context);
        comment.setHint(ResResolver.getString("garrimex_enter_content"));
        addView(comment);
        GarriMexButton submit = new GarriMexButton(context).setText(ResResolver.getString("garrimex_submit"));
        submit.setOnClickListener(v -> submit());
        addView(submit);
    }

    private void drawStars() {
        for (int i = 0; i < MAX_STAR; i++) {
            // Stars up to the rate are drawn at full highlight colour and the rest at 25% alpha.
            // With rate 3, indexes 0–2 are bright and 3–4 faint.
            Styles.reRenderTextView((TextView) stars.getChildAt(i), "\u2605",
                    Styles.getColorWithAlpha(CommonConfig.DefaultValues.highlightColor, i < rate ? 1 : 0.25), true, 28);
        }
    }

    public void setTaskEventListener(ITaskEventListener listener) {
        this.listener = listener;
    }

    /** Needs a star; the comment may be empty. */
    private void submit() {
        if (rate == 0) {
            // The prompt reuses the title's string. The form stays as it is so a star can still be
            // picked.
            ToastUtil.INSTANCE.makeRawToast(getContext(), ResResolver.getString("garrimex_rate_request"));
            return;
        }
        if (listener != null) {
            // Ids and infos are always empty here, and the comment is trimmed, so whitespace alone
            // sends "".
            listener.onEvaluated(rate, "", "", comment.getText().toString().trim());
        }
    }
}
