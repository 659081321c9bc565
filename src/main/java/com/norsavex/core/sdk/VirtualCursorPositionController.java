/*
 * Moves a cursor position in steps while a direction key is held, using Choreographer frame
 * callbacks. startMoving takes the direction from the D-pad key and starts the frame loop. Each
 * frame advances the position by a step that grows with how long the key has been held, clamps it
 * to [0, bounds], and reports it to the Client. reset stops the loop at its next frame and
 * restarts the hold timer.
 */
package com.norsavex.core.sdk;

import android.content.Context;
import android.graphics.Point;
import android.graphics.PointF;
import android.view.Choreographer;
import android.view.KeyEvent;

class VirtualCursorPositionController {
    /**
     * The per-frame step is the elapsed hold time in seconds times SPEED, kept between MIN_STEP
     * and MAX_STEP.
     */
    private static final float MIN_STEP = 1.0f;
    private static final float MAX_STEP = 30.0f;
    private static final float SPEED = 15.0f;

    private final Client client;
    private final Choreographer choreographer;
    private PointF direction;
    private PointF position;
    private PointF bounds;
    private boolean moving;
    private long startTimeNanos;

    private final Choreographer.FrameCallback frameCallback = new Choreographer.FrameCallback() {
        @Override
        public void doFrame(long frameTimeNanos) {
            if (!moving) {
                return;
            }
            // Zero marks the first frame since reset, so the hold is timed from this frame's
            // timestamp.
            if (startTimeNanos == 0) {
                startTimeNanos = frameTimeNanos;
            }
            updatePosition(frameTimeNanos);
            // Re-posting keeps the loop running until reset clears moving.
            choreographer.postFrameCallback(this);
        }
    };

    public VirtualCursorPositionController(Client client, Context context, Point bounds) {
        this.client = client;
        choreographer = Choreographer.getInstance();
        this.bounds = new PointF(bounds.x, bounds.y);
        this.position = new PointF(0, 0);
    }

    private void setDirectionFromKey(KeyEvent keyEvent) {
        switch (keyEvent.getKeyCode()) {
            case KeyEvent.KEYCODE_DPAD_UP:
                direction = new PointF(0, -1);
                break;
            case KeyEvent.KEYCODE_DPAD_DOWN:
                direction = new PointF(0, 1);
                break;
            case KeyEvent.KEYCODE_DPAD_LEFT:
                direction = new PointF(-1, 0);
                break;
            case KeyEvent.KEYCODE_DPAD_RIGHT:
                direction = new PointF(1, 0);
                break;
        }
    }

    private void updatePosition(long frameTimeNanos) {
        // Example: after 0.05 s, 0.05 × 15 = 0.75 is raised to 1. After 1 s the step is 15. From 2
        // s on, 30 is capped at 30.
        float deltaTime = frameTimeNanos - startTimeNanos;
        float deltaTimeInSec = deltaTime / 1_000_000_000;
        float delta = Math.min(
            MAX_STEP,
            Math.max(
                MIN_STEP, deltaTimeInSec * SPEED
            )
        );
        float deltaX = direction.x * delta;
        float deltaY = direction.y * delta;
        position.offset(deltaX, deltaY);
        // Position after the move but before clamping to the bounds
        float oldX = position.x;
        float oldY = position.y;
        position.x = clamp(position.x, bounds.x);
        position.y = clamp(position.y, bounds.y);
        // Gives the overshoot cut off by clamping. For example, x at 95 with bound 100 and step 15
        // moves to 110, then clamps to 100, so diffX is 10.
        float diffX = oldX - position.x;
        float diffY = oldY - position.y;
        client.onPositionUpdate(
            (int) position.x,
            (int) position.y,
            (int) diffX,
            (int) diffY
        );
    }

    private float clamp(float value, float upperBound) {
        return Math.max(0, Math.min(upperBound, value));
    }

    public void stopFrameUpdates() {
        choreographer.removeFrameCallback(this.frameCallback);
    }

    public void startMoving(KeyEvent keyEvent) {
        // Repeated key-down events while moving do not change direction or post extra callbacks.
        if (moving) {
            return;
        }
        moving = true;
        setDirectionFromKey(keyEvent);
        choreographer.postFrameCallback(this.frameCallback);
    }

    public void reset() {
        moving = false;
        startTimeNanos = 0;
    }

    /**
     * Replaces the position as given, without clamping, and reports zero overshoot.
     */
    public void setPosition(Point newPosition) {
        this.position = new PointF(newPosition.x, newPosition.y);
        client.onPositionUpdate(
            newPosition.x,
            newPosition.y,
            0,
            0
        );
    }

    public interface Client {
        void onPositionUpdate(int x, int y, int diffX, int diffY);
    }
}
