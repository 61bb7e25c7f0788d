/*
 * Shows a status hint over two small counter buttons and keeps both counts locally. setupView sets
 * the hint and seeds the counts. Each tap then bumps its count, relabels both buttons and passes
 * the new count to the listener. Until setupView runs the buttons carry no text, since the
 * constructor never calls refresh.
 */
package net.garrimex.ui.task.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;
import android.widget.TextView;

import net.garrimex.common.CommonConfig;
import net.garrimex.ui.task.ITaskEventListener;
import net.garrimex.ui.widget.GarriMexButton;
import net.garrimex.utils.ResResolver;
import net.garrimex.utils.Styles;

/**
 * Lets the user rate a task's progress: "going well" or "hurry up", each with how often it was
 * chosen. An overdue task says so.
 */
public class TaskUrgingView extends LinearLayout {

    private final TextView hint;
    private final GarriMexButton good;
    private final GarriMexButton bad;
    private ITaskEventListener listener;
    private int goodCount;
    private int badCount;

    public TaskUrgingView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        hint = new TextView(context);
        addView(hint);
        LinearLayout buttons = new LinearLayout(context);
        addView(buttons);
        good = new GarriMexButton(context).useSmallSize();
        bad = new GarriMexButton(context).useSmallSize();
        buttons.addView(good);
        LayoutParams params = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        params.setMarginStart(Styles.dpToPx(context, 8));
        buttons.addView(bad, params);
        good.setOnClickListener(v -> urge(true));
        bad.setOnClickListener(v -> urge(false));
    }

    public void setOnTaskEventListener(ITaskEventListener listener) {
        this.listener = listener;
    }

    /**
     * violationSla picks both the hint text and its colour: the overdue string in a fixed colour,
     * else the progress string in the default text colour.
     */
    public void setupView(boolean violationSla, int badCount, int goodCount) {
        this.badCount = badCount;
        this.goodCount = goodCount;
        Styles.reRenderTextView(hint, ResResolver.getString(violationSla ? "garrimex_task_overdue" : "garrimex_task_progress"),
                Styles.getColor(violationSla ? "#E5484D" : CommonConfig.DefaultValues.textColor), true, 13);
        refresh();
    }

    private void refresh() {
        good.setText(String.format(ResResolver.getString("garrimex_task_going_well"), goodCount));
        bad.setText(String.format(ResResolver.getString("garrimex_task_hurry_up"), badCount));
    }

    /**
     * The count is raised and shown before the listener hears of it. With goodCount at 3, a tap on
     * good shows 4 and calls onUrged(true, 4). Without a listener the count still rises.
     */
    private void urge(boolean isHelpful) {
        int count = isHelpful ? ++goodCount : ++badCount;
        refresh();
        if (listener != null) {
            listener.onUrged(isHelpful, count);
        }
    }
}
