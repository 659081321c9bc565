/*
 * Base for objects that place a wrapped View on screen and report its Surface to a Client. A null
 * getView() counts as disposed, and each shown operation checks this first.
 */
package com.norsavex.core.sdk;

import android.view.Surface;
import android.view.View;
import android.view.ViewGroup;

abstract class RenderingTarget {
    public interface Client {
        public void onSurfaceChanged(Surface surface, int pixelFormat, int width, int height);
    }

    public abstract void setClient(Client client);

    public void setVisibility(int visibility) {
        checkNotDisposed();
        getView().setVisibility(visibility);
    }

    public void setBounds(int x, int y, int width, int height) {
        checkNotDisposed();
        View view = getView();
        // Reuses the view's existing layout params, which must already be set. Position comes from
        // translation, not layout: setBounds(10, 20, 300, 200) sizes the view to 300x200 and
        // shifts it 10 right and 20 down.
        ViewGroup.LayoutParams layoutParams = view.getLayoutParams();
        layoutParams.width = width;
        layoutParams.height = height;
        view.setLayoutParams(layoutParams);
        view.setTranslationX(x);
        view.setTranslationY(y);
    }

    public abstract void release();

    protected abstract View getView();

    protected void checkNotDisposed() throws IllegalStateException {
        if (getView() == null) {
            throw new IllegalStateException("WrappedView disposed");
        }
    }
}
