/*
 * Lays out topic labels as a wrapping flow. setData rebuilds the child TextViews. onMeasure walks
 * them to count lines, sum line heights and find the widest line, and records lineCount. onLayout
 * repeats the same wrapping rule to place each child. Both passes skip GONE children and use the
 * same 10dp spacing horizontally and between lines.
 */
package com.yixia.videoeditor.ui.view;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.yixia.videoeditor.commom.utils.DeviceUtils;

import java.util.List;

/**
 * Flow layout of the topics of an uploaded video: one clickable TextView per topic, laid out left
 * to right and wrapped onto new lines, 10dp apart. After layout {@link #lineCount} holds the number
 * of lines used, which the upload dialog reads to size the scroll view around it.
 */
public class ShareTopicView extends ViewGroup {

    /** Number of lines the topics took in the last measure. */
    public int lineCount;

    /**
     * Used both between labels on a line and between lines.
     */
    private final int spacing;

    public ShareTopicView(Context context) {
        this(context, null);
    }

    public ShareTopicView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ShareTopicView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        spacing = DeviceUtils.dipToPX(context, 10);
    }

    /** Replaces the children with one TextView per topic; a click hands the TextView to listener. */
    public void setData(Context context, List<String> topics, View.OnClickListener listener) {
        // Old labels are always removed first, so repeated calls replace the topics; null leaves
        // the view empty.
        removeAllViews();
        if (topics == null) {
            requestLayout();
            return;
        }
        int padH = DeviceUtils.dipToPX(context, 12);
        int padV = DeviceUtils.dipToPX(context, 6);
        for (String topic : topics) {
            TextView textView = new TextView(context);
            textView.setText(topic);
            textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
            textView.setTextColor(Color.rgb(0x33, 0x33, 0x33));
            textView.setGravity(Gravity.CENTER);
            textView.setSingleLine(true);
            textView.setPadding(padH, padV, padH, padV);
            GradientDrawable background = new GradientDrawable();
            background.setColor(Color.rgb(0xf2, 0xf2, 0xf2));
            background.setCornerRadius(DeviceUtils.dipToPX(context, 15));
            textView.setBackgroundDrawable(background);
            // All labels share one listener, which may be null.
            textView.setOnClickListener(listener);
            addView(textView, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        }
        requestLayout();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int widthSize = MeasureSpec.getSize(widthMeasureSpec);
        int widthMode = MeasureSpec.getMode(widthMeasureSpec);
        // An unspecified width never wraps, so all labels go on one line.
        int maxLineWidth = widthMode == MeasureSpec.UNSPECIFIED ? Integer.MAX_VALUE
                : widthSize - getPaddingLeft() - getPaddingRight();

        int lines = 0;
        int lineWidth = 0;
        int lineHeight = 0;
        int totalHeight = 0;
        int widest = 0;
        int count = getChildCount();
        for (int i = 0; i < count; i++) {
            View child = getChildAt(i);
            if (child.getVisibility() == GONE) {
                continue;
            }
            // Each label may be at most one line wide. Math.max keeps the spec non-negative when
            // the padding exceeds the width.
            measureChild(child, MeasureSpec.makeMeasureSpec(Math.max(0, maxLineWidth), MeasureSpec.AT_MOST),
                    heightMeasureSpec);
            int cw = child.getMeasuredWidth();
            int ch = child.getMeasuredHeight();
            if (lines == 0) {
                lines = 1;
                lineWidth = cw;
                lineHeight = ch;
            } else if (lineWidth + spacing + cw > maxLineWidth) {
                // The finished line's tallest label plus one spacing goes into the height; the
                // last line is added after the loop without spacing.
                totalHeight += lineHeight + spacing;
                widest = Math.max(widest, lineWidth);
                lines++;
                lineWidth = cw;
                lineHeight = ch;
            } else {
                lineWidth += spacing + cw;
                lineHeight = Math.max(lineHeight, ch);
            }
        }
        if (lines > 0) {
            totalHeight += lineHeight;
            widest = Math.max(widest, lineWidth);
        }
        lineCount = lines;

        // EXACTLY takes the given size. AT_MOST takes the widest line plus padding, capped at the
        // size. UNSPECIFIED takes the widest line plus padding.
        int width = widthMode == MeasureSpec.EXACTLY ? widthSize
                : Math.min(widest + getPaddingLeft() + getPaddingRight(),
                widthMode == MeasureSpec.AT_MOST ? widthSize : Integer.MAX_VALUE);
        int height = resolveSize(totalHeight + getPaddingTop() + getPaddingBottom(), heightMeasureSpec);
        setMeasuredDimension(width, height);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        // x already includes the trailing spacing, so x + cw > maxRight is the same test as in
        // onMeasure when the laid-out width matches the measured one.
        int maxRight = r - l - getPaddingRight();
        int x = getPaddingLeft();
        int y = getPaddingTop();
        int lineHeight = 0;
        boolean lineStarted = false;
        int count = getChildCount();
        for (int i = 0; i < count; i++) {
            View child = getChildAt(i);
            if (child.getVisibility() == GONE) {
                continue;
            }
            int cw = child.getMeasuredWidth();
            int ch = child.getMeasuredHeight();
            // The first label of a line is never wrapped, even when it is wider than the line.
            if (lineStarted && x + cw > maxRight) {
                x = getPaddingLeft();
                y += lineHeight + spacing;
                lineHeight = 0;
            }
            child.layout(x, y, x + cw, y + ch);
            x += cw + spacing;
            lineHeight = Math.max(lineHeight, ch);
            lineStarted = true;
        }
    }
}
