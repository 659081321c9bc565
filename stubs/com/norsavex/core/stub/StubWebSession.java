// Stand-in of the browser service's web session: its view host (ViewHostStandIn) loads what the
// SDK asks for, keeping the loaded URLs as history and the zoom; a middle-button click of the virtual
// cursor asks the app for a new window, as following a link into a new window would.
package com.norsavex.core.stub;

import android.os.RemoteException;
import android.view.MotionEvent;

import com.norsavex.core.shared.ICookieManagerHost;
import com.norsavex.core.shared.IViewBaseHost;
import com.norsavex.core.shared.IWebSession;
import com.norsavex.core.shared.IWebViewHost;
import com.norsavex.core.shared.ParcelableArrayOfByteArrays;
import com.norsavex.core.shared.WebContext;
import com.norsavex.core.shared.WebSessionParams;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class StubWebSession extends IWebSession.Stub {
    public final WebSessionParams params;
    public final ViewHostStandIn view;
    public final List<String> history = new ArrayList<>();
    public int index = -1;
    public double zoom, defaultZoom = 1.0;
    /** Ids of the new-window contexts the app declined. */
    public final List<Long> cancelledWindows = new ArrayList<>();
    public boolean disposed;

    public StubWebSession(WebSessionParams params) {
        this.params = params;
        view = new ViewHostStandIn(params);
    }

    @Override public IViewBaseHost getViewBaseHost() { return view; }

    @Override public IWebViewHost getWebViewHost() { return web; }

    @Override public ICookieManagerHost getCookieManagerHost() {
        return BrowserService.host().cookies(params.browserContext == null ? "" : params.browserContext);
    }

    @Override public void dispose() { disposed = true; }

    private final IWebViewHost web = new IWebViewHost.Default() {
        @Override public String getTitle() {
            return index < 0 ? null : history.get(index).replaceAll("/+$", "").replaceAll(".*/", "");
        }

        @Override public String getUrl() { return view.url; }

        @Override public void loadUrl(String url, Map headers) throws RemoteException {
            history.subList(index + 1, history.size()).clear();
            history.add(url);
            index++;
            view.load(url);
        }

        @Override public void postUrl(String url, byte[] postData) throws RemoteException { loadUrl(url, null); }

        @Override public void reload() throws RemoteException {
            if (index >= 0) {
                view.load(history.get(index));
            }
        }

        @Override public void clickVirtualCursor(int button, int x, int y) throws RemoteException {
            if (button == MotionEvent.BUTTON_TERTIARY) {
                params.webViewHostClient.onCreateWindow(false, true, new WebContext(view.nextRequestId()));
            }
        }

        @Override public boolean canGoBackOrForward(int steps) {
            return index + steps >= 0 && index + steps < history.size();
        }

        @Override public void goBackOrForward(int steps) throws RemoteException {
            if (canGoBackOrForward(steps)) {
                index += steps;
                view.load(history.get(index));
            }
        }

        @Override public void clearHistory() {
            if (index >= 0) {
                String current = history.get(index);
                history.clear();
                history.add(current);
                index = 0;
            }
        }

        @Override public double getPageZoom() { return zoom > 0 ? zoom : defaultZoom; }

        @Override public void setPageZoom(double zoomFactor) { zoom = zoomFactor; }

        @Override public void setDefaultPageZoom(double zoomFactor) { defaultZoom = zoomFactor; }

        /** The stand-in loads nothing over TLS, so there is no certificate chain. */
        @Override public ParcelableArrayOfByteArrays getCertificateChain() { return new ParcelableArrayOfByteArrays(null); }

        @Override public boolean isScrollOffsetAtTop() { return true; }

        @Override public void onCreateWindowCancelled(WebContext webContext) { cancelledWindows.add(webContext.getId()); }
    };
}
