/*
 * Renders into a child SurfaceControl under a SurfaceView's surface instead of into a View. The
 * constructor creates the control and its Surface and hands the Surface to the client at size 0x0.
 * setBounds queues buffer size and position changes on one shared Transaction. That transaction is
 * applied on the next Choreographer frame. release detaches and frees everything, after which
 * every method that calls checkNotDisposed throws.
 */
package com.norsavex.core.sdk;

import android.annotation.TargetApi;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.os.Build;
import android.util.Log;
import android.view.Choreographer;
import android.view.Surface;
import android.view.SurfaceControl;
import android.view.SurfaceView;
import android.view.View;

/**
 * This is {@link RenderingTarget} implementation that uses platform {@link SurfaceControl} as the rendering target.
 * Request vsync frame callback to delay applying transaction until next frame.
 */
@TargetApi(Build.VERSION_CODES.Q)
final class SurfaceControlRenderingTarget extends RenderingTarget
{
    private static final String LOG_TAG = "tvsdk_SurfaceControlRenderingTarget";
    private final Choreographer choreographer;
    private SurfaceControl surfaceControl;
    private Surface surface;
    private SurfaceControl.Transaction transaction;
    private Client client;
    private int surfaceX;
    private int surfaceY;
    private int width;
    private int height;
    /**
     * True while a frame callback is posted, so repeated setBounds calls within one frame post
     * only one callback.
     */
    private boolean frameCallbackPending;
    /**
     * Applies everything queued on the shared transaction since the last frame, then allows the
     * next post.
     */
    private final Choreographer.FrameCallback frameCallback = new Choreographer.FrameCallback()
    {
        public void doFrame(long frameTimeNanos)
        {
            transaction.apply();
            frameCallbackPending = false;
        }
    };

    public static boolean isSupported()
    {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q;
    }

    /**
     * The surface starts at layer -1 under the parent's control and is reported to the client with
     * zero width and height until setBounds is called.
     */
    public SurfaceControlRenderingTarget(final SurfaceView parentView, final Client client)
    {
        Log.i(LOG_TAG, "SurfaceControlRenderingTarget");

        final SurfaceControl.Builder controlBuilder = new SurfaceControl.Builder();
        controlBuilder.setParent(parentView.getSurfaceControl());
        controlBuilder.setName("SurfaceControlRenderingTarget");
        controlBuilder.setFormat(PixelFormat.RGBA_8888);
        surfaceControl = controlBuilder.build();

        surface = new Surface(surfaceControl);
        transaction = new SurfaceControl.Transaction();
        transaction.setVisibility(surfaceControl, true);
        transaction.setLayer(surfaceControl, -1);
        transaction.apply();

        this.client = client;
        this.surfaceX = 0;
        this.surfaceY = 0;
        this.width = 0;
        this.height = 0;
        client.onSurfaceChanged(surface, PixelFormat.RGBA_8888, width, height);
        // Choreographer.getInstance is per thread, so frame callbacks run on the looper of the
        // thread that constructed this object.
        this.choreographer = Choreographer.getInstance();
    }

    /**
     * Called only when the SDK level is TIRAMISU or higher, as setBounds checks.
     */
    @TargetApi(Build.VERSION_CODES.TIRAMISU)
    private void setPosition(final int x, final int y)
    {
        transaction.setPosition(surfaceControl, x, y);
    }

    @Override
    public void release()
    {
        Log.i(LOG_TAG, "dispose");
        checkNotDisposed();

        // The callback is removed first. Otherwise a pending doFrame would apply the transaction
        // after it is nulled below.
        choreographer.removeFrameCallback(frameCallback);

        // Reparenting to null detaches the layer from the parent before the control and the
        // Surface are released.
        transaction.reparent(surfaceControl, null);
        transaction.apply();
        transaction.close();
        surfaceControl.release();
        surface.release();

        surfaceControl = null;
        surface = null;
        transaction = null;
        client = null;
    }

    @Override
    public void setClient(final Client client)
    {
        // Identical clients are ignored; a new non-null client is sent the current surface, format
        // and size.
        if (this.client == client)
        {
            return;
        }
        this.client = client;
        if (client != null)
        {
            // The lambda reads this.client when it runs on the UI thread, so a client set in
            // between receives the call instead.
            ThreadUtils.runOnUiThread(() -> this.client.onSurfaceChanged(surface, PixelFormat.RGBA_8888, width,
                height));
        }
    }

    @Override
    public void setVisibility(final int visibility)
    {
        checkNotDisposed();

        transaction.setVisibility(surfaceControl, visibility != View.VISIBLE);
        transaction.apply();
    }

    @Override
    public void setBounds(final int x, final int y, final int width, final int height)
    {
        checkNotDisposed();

        boolean changed = this.surfaceX != x || this.surfaceY != y;
        boolean sizeChanged = this.width != width || this.height != height;

        // Nothing is queued when position and size are both unchanged.
        if (!changed && !sizeChanged)
        {
            return;
        }

        this.surfaceX = x;
        this.surfaceY = y;
        this.width = width;
        this.height = height;

        // The buffer is resized only when the size changed, not on a pure move.
        if (sizeChanged)
        {
            transaction.setBufferSize(surfaceControl, width, height);
        }

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU)
        {
            setPosition(this.surfaceX, this.surfaceY);
        }
        else
        {
            // The destination rect spans the whole buffer. For example, x=10, y=20, width=100,
            // height=50 gives Rect(10, 20, 110, 70).
            transaction.setGeometry(surfaceControl, null, new Rect(surfaceX, surfaceY, surfaceX + this.width,
                surfaceY + this.height), SurfaceControl.BUFFER_TRANSFORM_IDENTITY);
        }

        // Changes are deferred to the next frame rather than applied right away, and several
        // setBounds calls before that frame share one apply.
        if (!frameCallbackPending)
        {
            frameCallbackPending = true;
            choreographer.postFrameCallback(frameCallback);
        }
    }

    @Override
    protected View getView()
    {
        return null;
    }

    @Override
    protected void checkNotDisposed()
    {
        // Marks the disposed state; release nulls the control and all the other fields.
        if (surfaceControl == null)
        {
            throw new IllegalStateException("SurfaceControl disposed");
        }
    }
}
