/*
 * Draws a divider drawable below each attached item of a RecyclerView, spanning the list's width
 * inside its left and right padding. The drawable is loaded once in the constructor and reused,
 * with its bounds reset for each child before drawing.
 */
package com.fenritix.notification.ringtones.ui;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.fenritix.notification.ringtones.R;

public class DividerItemDecoration extends RecyclerView.ItemDecoration {

    private Drawable mDivider;


    public DividerItemDecoration(Context context) {
        mDivider = ContextCompat.getDrawable(context, R.drawable.shape_divider);
    }

    @Override
    public void onDrawOver(Canvas c, RecyclerView parent, RecyclerView.State state) {
        int left = parent.getPaddingLeft();
        int right = parent.getWidth() - parent.getPaddingRight();

        int childCount = parent.getChildCount();
        for (int i = 0; i < childCount; i++) {
            View child = parent.getChildAt(i);

            RecyclerView.LayoutParams params = (RecyclerView.LayoutParams) child.getLayoutParams();

            // The divider starts just past the child's bottom margin and is as tall as the
            // drawable's intrinsic height; a bottom of 100 with margin 4 gives top 104, and a
            // 2-pixel shape gives bottom 106.
            int top = child.getBottom() + params.bottomMargin;
            int bottom = top + mDivider.getIntrinsicHeight();

            mDivider.setBounds(left, top, right, bottom);
            mDivider.draw(c);
        }
    }
}
