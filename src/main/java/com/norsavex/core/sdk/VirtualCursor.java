/*
 * Draws a bitmap cursor in a FrameLayout and moves it with layout margins so that its hotspot sits
 * on each position that VirtualCursorPositionController reports, then passes that position to the
 * Client. Button down and up start and reset movement in the controller. Inversion mirrors the
 * image about its centre and switches to the matching mirrored hotspot offset. After dispose the
 * view is removed, and the methods that call ensureNotDisposed throw IllegalStateException. While
 * visibility is locked, show and hide do nothing.
 */
package com.norsavex.core.sdk;

import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.Point;
import android.view.KeyEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

public class VirtualCursor {
    public interface Client {
        public void onPositionUpdate(int x, int y, int dx, int dy);
    }

    private final Client client;
    private FrameLayout parentLayout;
    private ImageView imageView;
    private View rootView;
    /**
     * Distance from the view's top-left to the hotspot as drawn: hotX, or width minus hotX when
     * mirrored.
     */
    private int offsetX;
    private int offsetY;
    private float halfWidth;
    private float halfHeight;
    private int hotX;
    private int hotY;
    private int widthMinusHotX;
    private int heightMinusHotY;
    private boolean invertX;
    private boolean invertY;
    private boolean visibilityLocked;
    private VirtualCursorPositionController positionController;

    public VirtualCursor(FrameLayout parentLayout, Client client, Bitmap bitmap, Point hotspot, int width, int height) {
        this.client = client;
        this.parentLayout = parentLayout;
        this.imageView = new ImageView(parentLayout.getContext());
        this.rootView = createRootView(imageView);
        this.imageView.setImageBitmap(bitmap);
        this.rootView.setVisibility(View.INVISIBLE);
        parentLayout.addView(rootView, bitmap.getWidth(), bitmap.getHeight());
        // Integer division happens before the float conversion, so a bitmap 15 wide gives 7.0.
        halfWidth = bitmap.getWidth() / 2;
        halfHeight = bitmap.getHeight() / 2;
        hotX = hotspot.x;
        hotY = hotspot.y;
        widthMinusHotX = bitmap.getWidth() - hotX;
        heightMinusHotY = bitmap.getHeight() - hotY;
        // invertX is still false here, so the offset starts as the plain hotspot.
        offsetX = invertX ? widthMinusHotX : hotX;
        offsetY = invertY ? heightMinusHotY : hotY;

        // The controller calls updateLayout with each new position.
        positionController = new VirtualCursorPositionController(VirtualCursor.this::updateLayout,
                parentLayout.getContext(),
                new Point(width, height));
    }

    /**
     * Example: hotspot offset (4, 2) and position (100, 50) give margins (96, 48).
     */
    private void updateLayout(int x, int y, int dx, int dy) {
        FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) rootView.getLayoutParams();
        params.leftMargin = x - offsetX;
        params.topMargin = y - offsetY;
        rootView.setLayoutParams(params);

        if (client != null) {
            client.onPositionUpdate(x, y, dx, dy);
        }
    }

    private void ensureNotDisposed() throws IllegalStateException {
        if (rootView == null)
            throw new IllegalStateException("VirtualCursor disposed");
    }

    protected View createRootView(ImageView imageView) {
        return imageView;
    }

    public void dispose() {
        ensureNotDisposed();

        // Frame updates stop before the view is removed, so the controller no longer lays out a
        // detached view.
        positionController.stopFrameUpdates();

        parentLayout.removeView(rootView);
        rootView = null;
        imageView = null;
    }

    public void onButtonDown(KeyEvent action) {
        positionController.startMoving(action);
    }

    public void onButtonUp() {
        positionController.reset();
    }

    public void setPosition(int x, int y) {
        ensureNotDisposed();
        positionController.setPosition(new Point(x, y));
    }

    public void setCursorInversion(boolean invertX, boolean invertY) {
        // Without a change there is no need to rebuild the matrix or the offsets.
        if (this.invertX == invertX && this.invertY == invertY) {
            return;
        }
        this.invertX = invertX;
        this.invertY = invertY;

        Matrix matrix = new Matrix();
        int scaleX = this.invertX ? -1 : 1;
        int scaleY = this.invertY ? -1 : 1;

        imageView.setScaleType(ImageView.ScaleType.MATRIX);
        // Mirrors about the bitmap's centre. For a width of 20 and hotX 4, the hotspot moves to x
        // 16, which the offset below matches.
        matrix.postScale(scaleX, scaleY, halfWidth, halfHeight);
        imageView.setImageMatrix(matrix);

        offsetX = this.invertX ? widthMinusHotX : hotX;
        offsetY = this.invertY ? heightMinusHotY : hotY;
    }

    public void setBitmap(Bitmap bitmap, int hotspotX, int hotspotY) {
        FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) rootView.getLayoutParams();
        // The current hotspot position is read before the offsets change, so the cursor keeps its
        // point when the bitmap is swapped.
        int posX = params.leftMargin + offsetX;
        int posY = params.topMargin + offsetY;

        hotX = hotspotX;
        hotY = hotspotY;
        widthMinusHotX = bitmap.getWidth() - hotX;
        heightMinusHotY = bitmap.getHeight() - hotY;
        halfWidth = bitmap.getWidth() / 2;
        halfHeight = bitmap.getHeight() / 2;
        offsetX = invertX ? widthMinusHotX : hotX;
        offsetY = invertY ? heightMinusHotY : hotY;

        imageView.setImageBitmap(bitmap);
        // The mirroring pivot follows the new bitmap's centre.
        Matrix matrix = new Matrix();
        matrix.postScale(invertX ? -1 : 1, invertY ? -1 : 1, halfWidth, halfHeight);
        imageView.setImageMatrix(matrix);
        params.width = bitmap.getWidth();
        params.height = bitmap.getHeight();
        params.leftMargin = posX - offsetX;
        params.topMargin = posY - offsetY;
        rootView.setLayoutParams(params);
    }

    public void show() {
        ensureNotDisposed();
        // Ignored while locked; the view keeps its current visibility.
        if (!visibilityLocked) {
            rootView.setVisibility(View.VISIBLE);
        }
    }

    public void hide() {
        ensureNotDisposed();
        if (!visibilityLocked) {
            rootView.setVisibility(View.INVISIBLE);
        }
    }

    public boolean isVisible() {
        ensureNotDisposed();
        return rootView.getVisibility() == View.VISIBLE;
    }

    public void lockVisibility() {
        ensureNotDisposed();
        this.visibilityLocked = true;
    }

    public void unlockVisibility() {
        ensureNotDisposed();
        this.visibilityLocked = false;
    }

    /**
     * Returns the offset as drawn, which is mirrored when the cursor is inverted, not the raw
     * hotspot.
     */
    protected Point getHotSpot() {
        return new Point(offsetX, offsetY);
    }
}
