package com.norsavex.core.sdk;

import android.graphics.Rect;
import android.os.Bundle;
import android.os.RemoteException;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.view.accessibility.AccessibilityEvent;
import android.view.accessibility.AccessibilityNodeInfo;
import android.view.accessibility.AccessibilityNodeProvider;

import com.norsavex.core.shared.IAccessibilityNodeProviderHost;

/**
 * An {@link AccessibilityNodeProvider} that forwards node creation and actions
 * to a remote {@link IAccessibilityNodeProviderHost}.
 */
class AccessibilityNodeProviderProxy extends AccessibilityNodeProvider {

    private final Client client;

    /**
     * A client of {@link AccessibilityNodeProviderProxy} has to implement this interface
     * to be able to create a AccessibilityNodeProviderProxy instance.
     */
    public interface Client {
        IAccessibilityNodeProviderHost getAccessibilityNodeProviderHost();
        ViewGroup getView();
    }

    /**
     * Creates a new AccessibilityNodeProviderProxy.
     * @param client The client of this AccessibilityNodeProviderProxy.
     */
    public AccessibilityNodeProviderProxy(Client client) {
        super();
        this.client = client;
    }

    /**
     * Create an {@link AccessibilityNodeInfo} for a given node. A virtual descendant is
     * an imaginary View that is reported as a part of the view hierarchy
     * for accessibility purposes. This enables custom views that draw complex
     * content to report them selves as a tree of virtual views, thus conveying
     * their logical structure.
     * <p/>
     * The implementer is responsible for obtaining an accessibility node info
     * from the pool of reusable instances and setting the desired properties of
     * the node info before returning it.
     * <p/>
     * <strong>Note:</strong> The client is responsible for checking that the
     * passed view identifier is valid for the child it is describing. </p>
     *
     * @param virtualViewId A client defined virtual view id.
     * @return A populated {@link AccessibilityNodeInfo} for a virtual descendant of a View
     *         or a host View.
     *
     * @see View#NO_ID
     */
    @Override
    public AccessibilityNodeInfo createAccessibilityNodeInfo(int virtualViewId) {
        // Without a host, an empty node is returned rather than null.
        IAccessibilityNodeProviderHost host = client.getAccessibilityNodeProviderHost();
        if (host == null) {
            return AccessibilityNodeInfo.obtain();
        }
        AccessibilityNodeInfo node = null;
        try {
            node = host.createAccessibilityNodeInfo(virtualViewId);
        } catch (RemoteException e) {
            Browser.getInstance().notifyBrowserProcessGone(e);
        }
        if (node == null)
            return AccessibilityNodeInfo.obtain();
        ViewGroup rootView = client.getView();
        // NO_ID stands for the host view itself. Its node takes parent, bounds, visibility,
        // enabled state, package and class from the real root view, so the remote tree hangs off
        // the local hierarchy.
        if (virtualViewId == View.NO_ID) {
            // This temporary node only supplies values and is recycled once they are copied.
            AccessibilityNodeInfo rootViewNodeInfo = AccessibilityNodeInfo.obtain(
                    client.getView());
            rootView.onInitializeAccessibilityNodeInfo(rootViewNodeInfo);
            ViewParent parent = rootView.getParentForAccessibility();
            // A parent that is not a View is left unset.
            if (parent instanceof View) {
                node.setParent((View) parent);
            }
            Rect viewBounds = new Rect();
            rootViewNodeInfo.getBoundsInParent(viewBounds);
            node.setBoundsInParent(viewBounds);
            rootViewNodeInfo.getBoundsInScreen(viewBounds);
            node.setBoundsInScreen(viewBounds);
            node.setVisibleToUser(rootViewNodeInfo.isVisibleToUser());
            node.setEnabled(rootViewNodeInfo.isEnabled());
            node.setPackageName(rootViewNodeInfo.getPackageName());
            node.setClassName(rootViewNodeInfo.getClassName());
            rootViewNodeInfo.recycle();
        } else {
            // Offset bounds to account for the view origin.
            final int[] viewLocation = new int[2];
            // The host reports bounds relative to the root view. For example, a view at (100, 50)
            // turns node bounds (10, 10, 60, 40) into (110, 60, 160, 90).
            rootView.getLocationOnScreen(viewLocation);
            Rect bounds = new Rect();
            node.getBoundsInScreen(bounds);
            bounds.offset(viewLocation[0], viewLocation[1]);
            node.setBoundsInScreen(bounds);
            // The package comes from the local context, not from the host.
            node.setPackageName(rootView.getContext().getPackageName());
        }
        return node;
    }

    /**
     * Performs an accessibility action on a virtual descendant of a View or
     * the host View.
     * <p>
     * A virtual descendant is an imaginary View that is reported as a part of
     * the view hierarchy for accessibility purposes. This enables custom views
     * that draw complex content to report them selves as a tree of virtual
     * views, thus conveying their logical structure.
     * <p/>
     * </p>
     * <strong>Note:</strong> The client is responsible for checking that the
     * passed view identifier is valid for the child it is describing.
     *
     * @param virtualViewId A client defined virtual view id.
     * @param action The action to perform.
     * @param arguments Optional action arguments.
     * @return True if the action was performed.
     *
     * @see AccessibilityNodeProvider#HOST_VIEW_ID
     */
    @Override
    public boolean performAction(int virtualViewId, int action, Bundle arguments) {
        ViewGroup rootView = client.getView();
        // Clearing focus is announced locally and then still forwarded to the host below.
        if (action == AccessibilityNodeInfo.ACTION_CLEAR_ACCESSIBILITY_FOCUS) {
            if (virtualViewId == View.NO_ID) {
                rootView.sendAccessibilityEvent(
                        AccessibilityEvent.TYPE_VIEW_ACCESSIBILITY_FOCUS_CLEARED);
            } else {
                // For a virtual child, the event's source is the root view plus the virtual id,
                // and it goes up through the normal request path.
                AccessibilityEvent event = AccessibilityEvent.obtain(
                        AccessibilityEvent.TYPE_VIEW_ACCESSIBILITY_FOCUS_CLEARED);
                event.setPackageName(rootView.getContext().getPackageName());
                event.setSource(rootView, virtualViewId);
                rootView.requestSendAccessibilityEvent(rootView, event);
            }
        } else if ((action == AccessibilityNodeInfo.ACTION_ACCESSIBILITY_FOCUS ||
                action == AccessibilityNodeInfo.ACTION_FOCUS)) {
            // Focus actions are forwarded only if the root view has input focus or can take it.
            // Otherwise they fail without reaching the host.
            if (!rootView.hasFocus() && !rootView.requestFocus()) {
                return false;
            }
        }
        // A missing host or a RemoteException both yield false.
        IAccessibilityNodeProviderHost host = client.getAccessibilityNodeProviderHost();
        if (host != null) {
            try {
                return host.performAction(virtualViewId, action, arguments);
            } catch (RemoteException e) {
                Browser.getInstance().notifyBrowserProcessGone(e);
            }
        }
        return false;
    }

}
