/*
 * CoordinatorLayout behavior that ties the child to any AppBarLayout sibling and shifts the child
 * down by three times how far the bar's top has moved. For example, a bar top of -20 px gives a
 * translationY of 60. Returning true reports that the child moved.
 */
package com.yixia.videoeditor.ui.find.topic;

import android.content.Context;
import android.support.design.widget.AppBarLayout;
import android.support.design.widget.CoordinatorLayout;
import android.util.AttributeSet;
import android.view.View;

public class FooterBehaviorDependAppBar  extends  CoordinatorLayout.Behavior<View>{

    public FooterBehaviorDependAppBar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
    @Override
    public boolean layoutDependsOn(CoordinatorLayout parent, View child, View dependency) {
        return dependency instanceof AppBarLayout;
    }
    @Override
    public boolean onDependentViewChanged(CoordinatorLayout parent, View child, View dependency) {
        float translationY = Math.abs(dependency.getTop()*3.0F);
        child.setTranslationY(translationY);
        return true;
    }
}
