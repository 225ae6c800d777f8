/*
 * Tells an adapter where a native feed ad is shown and which views respond.
 * installProviderContainer puts a provider's own container between the host container and its
 * children.
 */
package com.tapsdk.tapad.group.adapter;

import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import java.util.List;

/**
 * Filled by the aggregation host: where a native feed ad is shown and which of its views react.
 */
public class AdapterNativeFeedBinding {
    /**
     * The container and both view lists are kept as passed rather than copied, so later changes to
     * the lists are seen here.
     */
    private final FrameLayout container;
    private final List<View> clickViews;
    private final List<View> creativeViews;
    /**
     * The logo layout params stay null, and both window switches stay false, until their setters
     * are called.
     */
    private FrameLayout.LayoutParams logoLayoutParams;
    private boolean doubleWindow;
    private boolean selfDoubleWindow;

    public AdapterNativeFeedBinding(FrameLayout container, List<View> clickViews, List<View> creativeViews) {
        this.container = container;
        this.clickViews = clickViews;
        this.creativeViews = creativeViews;
    }

    public FrameLayout getContainer() {
        return container;
    }

    public List<View> getClickViews() {
        return clickViews;
    }

    public List<View> getCreativeViews() {
        return creativeViews;
    }

    public FrameLayout.LayoutParams getLogoLayoutParams() {
        return logoLayoutParams;
    }

    public AdapterNativeFeedBinding setLogoLayoutParams(FrameLayout.LayoutParams logoLayoutParams) {
        this.logoLayoutParams = logoLayoutParams;
        return this;
    }

    public boolean isDoubleWindow() {
        return doubleWindow;
    }

    public AdapterNativeFeedBinding setDoubleWindow(boolean doubleWindow) {
        this.doubleWindow = doubleWindow;
        return this;
    }

    public boolean isSelfDoubleWindow() {
        return selfDoubleWindow;
    }

    public AdapterNativeFeedBinding setSelfDoubleWindow(boolean selfDoubleWindow) {
        this.selfDoubleWindow = selfDoubleWindow;
        return this;
    }

    /**
     * Moves the host container's children into the provider's container, keeping their layout
     * params, and puts that container into the host container in their place.
     */
    public void installProviderContainer(ViewGroup providerContainer) {
        // Always takes index 0, because each removal shifts the rest down. Children A, B and C
        // therefore arrive in the provider container as A, B, C.
        while (container.getChildCount() > 0) {
            View child = container.getChildAt(0);
            // The view is detached first, because Android refuses to add a view that still has a
            // parent.
            container.removeViewAt(0);
            providerContainer.addView(child, child.getLayoutParams());
        }
        // After the loop the host container holds only the provider container, which fills it with
        // MATCH_PARENT in both directions.
        container.addView(providerContainer, new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
    }
}
