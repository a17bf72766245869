/*
 * Declares two setters that take the view to show when there is no content.
 */
package com.talmeria.main.zmit2.wt;

import android.view.View;

public interface EmptyViewMethodAccessor {

    public void setEmptyView(View view);

    public void setEmptyViewInternal(View view);
}
