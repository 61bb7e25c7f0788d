/*
 * Rebuilds the step rows from scratch on each update call. The index of the status whose code
 * equals current splits the list: rows up to it are drawn as done or current, rows after it as
 * pending. If no code matches, the index stays -1 and every row is drawn as pending.
 */
package net.garrimex.ui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.List;

import net.garrimex.common.CommonConfig;
import net.garrimex.data.model.task.TaskDetailEntity;
import net.garrimex.utils.ResResolver;
import net.garrimex.utils.Styles;

/**
 * A task's steps, one row each: done steps and the current one in the highlight colour, the
 * current one bold with how long it has lasted, later ones faded.
 */
public class StepView extends LinearLayout {

    public StepView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
    }

    public void update(long stayTime, List<TaskDetailEntity.TaskStatus> statuses, String current) {
        removeAllViews();
        setVisibility(VISIBLE);
        if (statuses == null) {
            return;
        }
        int currentIndex = -1;
        for (int i = 0; i < statuses.size(); i++) {
            // Later matches overwrite earlier ones, so with a repeated code the last occurrence is
            // current.
            if (statuses.get(i).code.equals(current)) {
                currentIndex = i;
            }
        }
        for (int i = 0; i < statuses.size(); i++) {
            TextView step = new TextView(getContext());
            String name = statuses.get(i).name;
            if (i == currentIndex) {
                // stayTime is divided by 3600000 in whole numbers and raised to at least 1, so
                // 5400000 gives 1 and 7200000 gives 2.
                name = String.format(ResResolver.getString("garrimex_step_current"), name, Math.max(1, stayTime / 3600000));
            }
            String color = i <= currentIndex ? CommonConfig.DefaultValues.highlightColor : CommonConfig.DefaultValues.textColor;
            Styles.reRenderTextView(step, (i <= currentIndex ? "\u25CF " : "\u25CB ") + name,
                    Styles.getColorWithAlpha(color, i <= currentIndex ? 1 : 0.45), true, 13);
            if (i == currentIndex) {
                Styles.applyBoldTypeface(step);
            }
            addView(step);
        }
    }
}
