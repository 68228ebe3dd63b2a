/*
 * Two setters for attaching an empty-state view, one marked internal.
 */
package com.rallerel.pullToRefresh.libray;

import android.view.View;

public interface EmptyViewMethodAccessor {
    public void setEmptyViewInternal(View emptyView);
    
    public void setEmptyView(View emptyView);
}
