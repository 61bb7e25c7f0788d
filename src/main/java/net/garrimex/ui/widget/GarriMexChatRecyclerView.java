/*
 * A RecyclerView for the chat list whose item animator is removed at construction, so changed rows
 * update at once instead of animating.
 */
package net.garrimex.ui.widget;

import android.content.Context;
import android.util.AttributeSet;

import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;

/**
 * The message list. Rows are redrawn in place when a message changes, without the fade that
 * RecyclerView plays by default.
 */
public class GarriMexChatRecyclerView extends RecyclerView {

    public GarriMexChatRecyclerView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        setItemAnimator(null);
    }
}
