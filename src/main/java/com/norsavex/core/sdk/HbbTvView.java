package com.norsavex.core.sdk;

import android.content.Context;
import android.media.tv.TvContentRating;
import android.os.RemoteException;
import android.util.AttributeSet;
import android.view.KeyEvent;

import com.norsavex.core.shared.ApplicationLaunchError;
import com.norsavex.core.shared.BrowserInfo;
import com.norsavex.core.shared.ContextHandle;
import com.norsavex.core.shared.DvbLocator;
import com.norsavex.core.shared.HandsetCapabilities;
import com.norsavex.core.shared.HbbTvApplication;
import com.norsavex.core.shared.HbbTvSessionParams;
import com.norsavex.core.shared.IHbbTvSession;
import com.norsavex.core.shared.IHbbTvViewHost;
import com.norsavex.core.shared.IHbbTvViewHostClient;
import com.norsavex.core.shared.IInputMethodManagerProxy;
import com.norsavex.core.shared.ITunerDelegateHost;
import com.norsavex.core.shared.IViewBaseHost;
import com.norsavex.core.shared.IViewBaseHostClient;
import com.norsavex.core.shared.KeyDescription;
import com.norsavex.core.shared.TunerDelegateEnabledFeatures;

/**
 * View holding HbbTV (hybrid broadcast-broadband TV) applications. Events of the underlying HbbTV
 * session are tracked and forwarded to the {@link HbbTvClient}. The cookie manager can be used to
 * modify the browser's cookie store.
 */
public class HbbTvView extends ViewBase {
	/**
	 * These defaults go to the session unless the matching setter runs before init.
	 */
	public static final int DEFAULT_SUPPORTED_KEYSET = 2047;
	public static final int[] DEFAULT_PLATFORM_PROFILES = new int[0];
	public static final String DEFAULT_USER_AGENT_SUFFIX = "";

	/** Callback handler to notify application about HbbTV-specific events. */
	HbbTvClient client;

	private final TunerDelegateClient tunerDelegateClient = new TunerDelegateClient();
	final HbbTvApplicationsTracker applicationsTracker = new HbbTvApplicationsTracker();
	/**
	 * Empty unless setSupportedProfiles is called before init.
	 */
	private int[] platformProfiles = DEFAULT_PLATFORM_PROFILES;
	private int supportedKeyset = DEFAULT_SUPPORTED_KEYSET;
	/**
	 * Null unless setKeyDescriptions is called, and passed to the session as is.
	 */
	private KeyDescription[] keyDescriptions;
	private String userAgentSuffix = DEFAULT_USER_AGENT_SUFFIX;
	/**
	 * These three flags default to true and, like the other settings, are read only when the
	 * session is created.
	 */
	private boolean aitBound = true;
	private boolean hbbtvOnlyReceiver = true;
	private boolean internalBroadcastAutoselectorEnabled = true;
	/**
	 * Created on demand by onSetHarnessTestCode and released on dispose or on an empty test code.
	 */
	WebView harnessWebView;

	private CookieManager cookieManager;
	/**
	 * Non-null marks the view as initialized for createHost and gates delivery of host events to
	 * the client.
	 */
	IHbbTvSession session;
	/**
	 * Null before init and after onDispose. dispatchKeyEvent tests it directly; the other entry
	 * points rely on throwIfNotInitialized.
	 */
	IHbbTvViewHost viewHost;
	private ContextHandle contextHandle;

	/**
	 * Constructor.
	 *
	 * @param context The application context
	 */
	public HbbTvView(Context context) {
		this(context, null);
	}

	/**
	 * Constructor that is called when inflating a view from XML.
	 *
	 * @param context The Context the view is running in, through which it can
	 * access the current theme, resources, etc.
	 * @param attrs The attributes of the XML tag that is inflating the view.
	 */
	public HbbTvView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	/**
	 * Constructor that is called when inflating a view from XML.
	 *
	 * @param context The Context the view is running in, through which it can
	 * access the current theme, resources, etc.
	 * @param attrs The attributes of the XML tag that is inflating the view.
	 * @param defStyle An attribute in the current theme that contains a
	 * reference to a style resource that supplies default values for
	 * the view. Can be 0 to not look for defaults.
	 */
	public HbbTvView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		// A no-op client, so posted callbacks never need a null check. setHbbTvClient rejects null
		// to keep it that way.
		client = new HbbTvClient() {};
	}

	@Override
	IViewBaseHost createHost(
			int contentWidth,
			int contentHeight,
			boolean incognito,
			String openerContext,
			IViewBaseHostClient viewBaseHostClient,
			IInputMethodManagerProxy inputMethodManagerProxy) {
		ThreadUtils.assertOnUiThread();
		// One session per view: a second init throws instead of replacing the running session.
		if (session != null) {
			throw new IllegalStateException("HbbTvView already initialized");
		}
		// Only the default browser context is accepted. Incognito or a non-empty opener context is
		// rejected before anything is created, and openerContext must not be null.
		if (incognito || !openerContext.isEmpty()) {
			throw new IllegalArgumentException("Unsupported browser context configuration");
		}
		// Created before the session, so it exists even if setup fails; it gets its host only once
		// the session is up.
		cookieManager = new CookieManager();
		try {
			HbbTvSessionParams sessionParams = new HbbTvSessionParams();
			sessionParams.contentWidth = contentWidth;
			sessionParams.contentHeight = contentHeight;
			sessionParams.viewBaseHostClient = viewBaseHostClient;
			sessionParams.inputMethodManagerProxy = inputMethodManagerProxy;
			sessionParams.faviconsEnabled = getFaviconsEnabled();
			sessionParams.tunerDelegateClient = tunerDelegateClient.getStub();
			// The stub is an instance field initializer, so it already exists when createHost runs
			// on the constructed view.
			sessionParams.hbbTvViewHostClient = hbbTvViewHostClient;
			// The pre-init settings are copied into the parameters only here. That is why their
			// setters refuse to run after init.
			sessionParams.platformProfiles = platformProfiles;
			sessionParams.supportedKeyset = supportedKeyset;
			sessionParams.keyDescriptions = keyDescriptions;
			sessionParams.userAgentSuffix = userAgentSuffix;
			sessionParams.aitBound = aitBound;
			sessionParams.isHbbtvOnlyReceiver = hbbtvOnlyReceiver;
			sessionParams.isInternalBroadcastAutoselectorEnabled = internalBroadcastAutoselectorEnabled;
			session = Browser.getInstance().getClientSessionFactory().createHbbTvSession(sessionParams);
			// A null session aborts init, and session stays null.
			if (session == null) {
				throw new RuntimeException("Unable to initialize HbbTvView");
			}
			cookieManager.setHost(session.getCookieManagerHost());
			viewHost = session.getHbbTvViewHost();
			ITunerDelegateHost tunerDelegateHost = session.getTunerDelegateHost();
			BrowserInfo browserInfo = Browser.getInstance().getBrowserInfo();
			// Call rerouting takes precedence over broadcast-rect rerouting when both are enabled.
			// With neither, the tuner delegate host is never activated.
			if (browserInfo.isHbbtvCallReroutingEnabled()) {
				tunerDelegateClient.activateHost(
						tunerDelegateHost,
						TunerDelegateEnabledFeatures.ALL,
						false);
			} else if (browserInfo.isBroadcastRectReroutingEnabled()) {
				tunerDelegateClient.activateHost(
						tunerDelegateHost,
						TunerDelegateEnabledFeatures.BROADCAST_RECT_ONLY,
						false);
			}
			return session.getViewBaseHost();
		} catch (RemoteException e) {
			// When the browser process is gone during setup, null is returned instead of a host.
			Browser.getInstance().handleBrowserProcessGone(e);
			return null;
		}
	}

	@Override
	void onDispose() {
		ThreadUtils.assertOnUiThread();
		// Cleared first, so key events stop being forwarded and host calls do not run against a
		// disposed session.
		viewHost = null;
		// Callbacks posted before dispose can still update the tracker afterwards, because tracker
		// updates are not gated on session.
		applicationsTracker.invalidate();
		tunerDelegateClient.dispose();
		cookieManager.releaseHost();
		if (harnessWebView != null) {
			harnessWebView.dispose();
			harnessWebView = null;
		}
		// The cached handle belongs to this session's window.
		contextHandle = null;
		try {
			// session is cleared only after dispose returns normally. From then on, posted
			// callbacks no longer reach the client.
			session.dispose();
			session = null;
		} catch (RemoteException e) {
			Browser.getInstance().notifyBrowserProcessGone(e);
		}
	}

	/**
	 * Set a new client for HbbTV manager view.
	 *
	 * @param hbbTvClient the client for HbbTV-specific events
	 */
	public void setHbbTvClient(HbbTvClient hbbTvClient) {
		ThreadUtils.assertOnUiThread();
		// Keeps client non-null, which every posted callback relies on.
		throwIfNull(hbbTvClient);
		client = hbbTvClient;
	}

	/**
	 * Set the tuner delegate.
	 * This method should be called before a call to {@link ViewBase#init()}.
	 *
	 * @param tunerDelegate the tuner delegate
	 */
	public void setTunerDelegate(TunerDelegate tunerDelegate) {
		ThreadUtils.assertOnUiThread();
		// Like the other pre-init setters, this throws once the session exists.
		throwIfAlreadyInitialized();
		tunerDelegateClient.setDelegate(tunerDelegate);
	}

	/**
	 * Set the profiles of this device before {@link ViewBase#init()} gets called.
	 *
	 * @param platformProfiles The supported platform profiles
	 */
	public void setSupportedProfiles(int[] platformProfiles) {
		ThreadUtils.assertOnUiThread();
		throwIfAlreadyInitialized();
		// Stored as given, without a copy. Changes the caller makes to the array before init are
		// what createHost sends.
		this.platformProfiles = platformProfiles;
	}

	/**
	 * Set keyset of this device before {@link ViewBase#init()} gets called.
	 *
	 * @param keyset keyset of this device
	 */
	public void setSupportedKeyset(int keyset) {
		ThreadUtils.assertOnUiThread();
		throwIfAlreadyInitialized();
		this.supportedKeyset = keyset;
	}

	/**
	 * Set the descriptions of the keys supported by this device before {@link ViewBase#init()}
	 * gets called.
	 *
	 * @param descriptions the descriptions of keys
	 */
	public void setKeyDescriptions(KeyDescription[] descriptions) {
		ThreadUtils.assertOnUiThread();
		throwIfAlreadyInitialized();
		this.keyDescriptions = descriptions;
	}

	/**
	 * Sets user agent's suffix
	 *
	 * @param userAgentSuffix The user agent suffix
	 */
	public void setUserAgentSuffix(String userAgentSuffix) {
		ThreadUtils.assertOnUiThread();
		throwIfAlreadyInitialized();
		this.userAgentSuffix = userAgentSuffix;
	}

	/**
	 * Sets whether view is bound to AIT, before {@link ViewBase#init()} gets called.
	 *
	 * @param aitBound is AIT bound
	 */
	public void setAitBound(boolean aitBound) {
		ThreadUtils.assertOnUiThread();
		throwIfAlreadyInitialized();
		this.aitBound = aitBound;
	}

	/**
	 * Defines whether this is an HbbTV-only receiver, before {@link ViewBase#init()} gets called.
	 *
	 * @param isHbbtvOnlyReceiver is HbbTV-only HbbTV view
	 */
	public void setIsHbbtvOnlyReceiver(boolean isHbbtvOnlyReceiver) {
		ThreadUtils.assertOnUiThread();
		throwIfAlreadyInitialized();
		this.hbbtvOnlyReceiver = isHbbtvOnlyReceiver;
	}

	/**
	 * Forwards AIT section data to the AIT parser for processing.
	 *
	 * @param originalNetworkId The original network ID to which application data relates
	 * @param transportStreamId The transport stream ID to which application data relates
	 * @param serviceId The service ID to which application data relates
	 * @param ccId The ccid to which application data relates
	 * @param aitData Raw AIT section data
	 */
	public void parseAit(
			int originalNetworkId,
			int transportStreamId,
			int serviceId,
			String ccId,
			byte[] aitData) {
		ThreadUtils.assertOnUiThread();
		throwIfNotInitialized();
		try {
			viewHost.parseAit(
					originalNetworkId,
					transportStreamId,
					serviceId,
					ccId,
					aitData);
		} catch (RemoteException e) {
			Browser.getInstance().handleBrowserProcessGone(e);
		}
	}

	/**
	 * Invalidates the previously provided AIT data.
	 */
	public void invalidateAit() {
		ThreadUtils.assertOnUiThread();
		throwIfNotInitialized();
		try {
			viewHost.invalidateAit();
		} catch (RemoteException e) {
			Browser.getInstance().handleBrowserProcessGone(e);
		}
	}

	/**
	 * Loads the HbbTV application from the specified URL, allowing auto transit.
	 *
	 * @param appUrl the url of the app to be launched
	 */
	public void loadUrlApplication(String appUrl) {
		ThreadUtils.assertOnUiThread();
		throwIfNotInitialized();
		// This overload always allows auto transit.
		final boolean allowAutoTransit = true;
		try {
			viewHost.loadUrlApplication(appUrl, allowAutoTransit);
		} catch (RemoteException e) {
			Browser.getInstance().handleBrowserProcessGone(e);
		}
	}

	/**
	 * Loads HbbTV URL application from the specified URL.
	 *
	 * @param appUrl the url of the app to be launched
	 * @param allowAutoTransit whether auto transit is allowed
	 */
	public void loadUrlApplication(String appUrl, boolean allowAutoTransit) {
		ThreadUtils.assertOnUiThread();
		throwIfNotInitialized();
		try {
			viewHost.loadUrlApplication(appUrl, allowAutoTransit);
		} catch (RemoteException e) {
			Browser.getInstance().handleBrowserProcessGone(e);
		}
	}

	/**
	 * Loads the HbbTV AIT application with the given identifiers.
	 *
	 * @param appId the application ID contained in AIT
	 * @param orgId the organisation ID contained in AIT
	 */
	public void loadAitApplication(int appId, int orgId) {
		ThreadUtils.assertOnUiThread();
		throwIfNotInitialized();
		try {
			viewHost.loadAitApplication(appId, orgId);
		} catch (RemoteException e) {
			Browser.getInstance().handleBrowserProcessGone(e);
		}
	}

	/**
	 * Terminates the running HbbTV application.
	 */
	public void terminateApplication() {
		ThreadUtils.assertOnUiThread();
		throwIfNotInitialized();
		try {
			viewHost.terminateApplication();
		} catch (RemoteException e) {
			Browser.getInstance().handleBrowserProcessGone(e);
		}
	}

	/**
	 * Terminates the running HbbTV application and launches the autostart application.
	 */
	public void terminateApplicationAndLaunchAutostart() {
		ThreadUtils.assertOnUiThread();
		throwIfNotInitialized();
		try {
			viewHost.terminateApplicationAndLaunchAutostart();
		} catch (RemoteException e) {
			Browser.getInstance().handleBrowserProcessGone(e);
		}
	}

	/**
	 * Returns information about the main application.
	 *
	 * @return basic information about the main application
	 */
	public HbbTvApplicationInfo getMainApplicationInfo() {
		ThreadUtils.assertOnUiThread();
		throwIfNotInitialized();
		// Answered from the local tracker without a remote call, so it works even when the browser
		// process cannot be reached.
		return applicationsTracker.getCurrentApplicationInfo();
	}

	/**
	 * Is any application running.
	 *
	 * @return true if any application is running
	 */
	public boolean isApplicationRunning() {
		ThreadUtils.assertOnUiThread();
		throwIfNotInitialized();
		return applicationsTracker.hasCurrentApplication();
	}

	/**
	 * Check if a controlling broadcast application is running or not.
	 *
	 * @return true if a controlling broadcast application is running
	 */
	public boolean isControllingBroadcastApplicationRunning() {
		ThreadUtils.assertOnUiThread();
		throwIfNotInitialized();
		// Local tracker state, fed only by posted host events; it may lag behind the host until
		// the queued events have run.
		return applicationsTracker.hasVideoBroadcastRelated();
	}

	/**
	 * Check if a visible controlling broadcast application is running.
	 *
	 * @return true if a controlling broadcast application is running and visible
	 */
	public boolean isControllingBroadcastApplicationRunningAndVisible() {
		ThreadUtils.assertOnUiThread();
		throwIfNotInitialized();
		return applicationsTracker.hasVisibleVideoBroadcastRelated();
	}

	/**
	 * Check if a broadcast-independent application is running or not.
	 *
	 * @return true if broadcast-independent is running
	 */
	public boolean isBroadcastIndependentApplicationRunning() {
		ThreadUtils.assertOnUiThread();
		throwIfNotInitialized();
		return applicationsTracker.hasNonBroadcastRelated();
	}

	/**
	 * Raise DSM-CC stream event for the given listener.
	 *
	 * @param listenerId the listener identifier
	 * @param eventName the event name
	 * @param eventData the event data
	 * @param eventText the event text
	 * @param eventStatus the event status
	 */
	public void raiseDsmccStreamEvent(
			int listenerId,
			String eventName,
			String eventData,
			String eventText,
			String eventStatus) {
		ThreadUtils.assertOnUiThread();
		throwIfNotInitialized();
		try {
			viewHost.raiseDsmccStreamEvent(
					listenerId,
					eventName,
					eventData,
					eventText,
					eventStatus);
		} catch (RemoteException e) {
			Browser.getInstance().handleBrowserProcessGone(e);
		}
	}

	/**
	 * Notifies about a channel change.
	 *
	 * @param originalNetworkId The original network ID to which channel change relates
	 * @param transportStreamId The transport stream ID to which channel change relates
	 * @param serviceId The service ID to which channel change relates
	 * @param ccid The ccid to which channel change relates
	 */
	public void channelChanged(
			int originalNetworkId,
			int transportStreamId,
			int serviceId,
			String ccid) {
		ThreadUtils.assertOnUiThread();
		throwIfNotInitialized();
		try {
			viewHost.channelChanged(
					originalNetworkId,
					transportStreamId,
					serviceId,
					ccid);
		} catch (RemoteException e) {
			Browser.getInstance().handleBrowserProcessGone(e);
		}
	}

	/**
	 * Sets the status of the broadband connection for the HbbTV view.
	 *
	 * @param status status value
	 */
	public void setBroadbandStatus(int status) {
		ThreadUtils.assertOnUiThread();
		throwIfNotInitialized();
		try {
			viewHost.setBroadbandStatus(status);
		} catch (RemoteException e) {
			Browser.getInstance().handleBrowserProcessGone(e);
		}
	}

	/**
	 * Sets the CICAM availability status.
	 *
	 * @param isAvailable availability
	 */
	public void setCicamStatus(boolean isAvailable) {
		ThreadUtils.assertOnUiThread();
		throwIfNotInitialized();
		try {
			viewHost.setCicamStatus(isAvailable);
		} catch (RemoteException e) {
			Browser.getInstance().handleBrowserProcessGone(e);
		}
	}

	/**
	 * Enable time-shift mode.
	 */
	public void enableTimeShiftMode() {
		ThreadUtils.assertOnUiThread();
		throwIfNotInitialized();
		try {
			viewHost.enableTimeShiftMode();
		} catch (RemoteException e) {
			Browser.getInstance().handleBrowserProcessGone(e);
		}
	}

	/**
	 * Disable time-shift mode.
	 */
	public void disableTimeShiftMode() {
		ThreadUtils.assertOnUiThread();
		throwIfNotInitialized();
		try {
			viewHost.disableTimeShiftMode();
		} catch (RemoteException e) {
			Browser.getInstance().handleBrowserProcessGone(e);
		}
	}

	/**
	 * Clears DSM-CC File System Access cache
	 */
	public void clearFsaDiskCache() {
		ThreadUtils.assertOnUiThread();
		throwIfNotInitialized();
		try {
			viewHost.clearFsaDiskCache();
		} catch (RemoteException e) {
			Browser.getInstance().handleBrowserProcessGone(e);
		}
	}

	/**
	 * Gets associated cookie manager to handle application cookies.
	 *
	 * @see CookieManager CookieManager
	 *
	 * @return associated cookie manager object
	 */
	@Override
	public CookieManager getCookieManager() {
		ThreadUtils.assertOnUiThread();
		throwIfNotInitialized();
		return cookieManager;
	}

	public int getHttpLoadTimeout() {
		ThreadUtils.assertOnUiThread();
		throwIfNotInitialized();
		try {
			return viewHost.getHttpLoadTimeout();
		} catch (RemoteException e) {
			Browser.getInstance().handleBrowserProcessGone(e);
			// 0 is also returned when the browser process is gone, and callers cannot tell this
			// apart from a timeout actually set to 0.
			return 0;
		}
	}

	public void setHttpLoadTimeout(int seconds) {
		ThreadUtils.assertOnUiThread();
		throwIfNotInitialized();
		try {
			viewHost.setHttpLoadTimeout(seconds);
		} catch (RemoteException e) {
			Browser.getInstance().handleBrowserProcessGone(e);
		}
	}

	public int getDvbLoadTimeout() {
		ThreadUtils.assertOnUiThread();
		throwIfNotInitialized();
		try {
			return viewHost.getDvbLoadTimeout();
		} catch (RemoteException e) {
			Browser.getInstance().handleBrowserProcessGone(e);
			// As for the HTTP timeout, 0 may mean the browser process was unreachable.
			return 0;
		}
	}

	public void setDvbLoadTimeout(int seconds) {
		ThreadUtils.assertOnUiThread();
		throwIfNotInitialized();
		try {
			viewHost.setDvbLoadTimeout(seconds);
		} catch (RemoteException e) {
			Browser.getInstance().handleBrowserProcessGone(e);
		}
	}

	public int getCicamLoadTimeout() {
		ThreadUtils.assertOnUiThread();
		throwIfNotInitialized();
		try {
			return viewHost.getCicamLoadTimeout();
		} catch (RemoteException e) {
			Browser.getInstance().handleBrowserProcessGone(e);
			// As for the HTTP timeout, 0 may mean the browser process was unreachable.
			return 0;
		}
	}

	public void setCicamLoadTimeout(int seconds) {
		ThreadUtils.assertOnUiThread();
		throwIfNotInitialized();
		try {
			viewHost.setCicamLoadTimeout(seconds);
		} catch (RemoteException e) {
			Browser.getInstance().handleBrowserProcessGone(e);
		}
	}

	/**
	 * Starts the HbbTV handset.
	 *
	 * @param handsetCapabilities handset capabilities
	 * @return <tt>true</tt> if HbbTV handset was successfully started
	 */
	public boolean startHandset(HandsetCapabilities handsetCapabilities) {
		ThreadUtils.assertOnUiThread();
		throwIfNotInitialized();
		try {
			return viewHost.startHandset(handsetCapabilities);
		} catch (RemoteException e) {
			Browser.getInstance().handleBrowserProcessGone(e);
			// false also covers an unreachable browser process, not only a failed start.
			return false;
		}
	}

	/**
	 * Stops the currently running HbbTV handset.
	 */
	public void stopHandset() {
		ThreadUtils.assertOnUiThread();
		throwIfNotInitialized();
		try {
			viewHost.stopHandset();
		} catch (RemoteException e) {
			Browser.getInstance().handleBrowserProcessGone(e);
		}
	}

	/**
	 * Enables/disables the internal broadcast autoselector.
	 *
	 * @param isEnabled <tt>true</tt> to enable the internal broadcast autoselector
	 */
	public void enableInternalBroadcastAutoselector(boolean isEnabled) {
		// Unlike the other settings, this has no thread or initialization check. It is read only
		// in createHost, so a change after init does not reach the running session.
		this.internalBroadcastAutoselectorEnabled = isEnabled;
	}

	public void notifyVideoBroadcastBlocked() {
		ThreadUtils.assertOnUiThread();
		throwIfNotInitialized();
		try {
			viewHost.notifyVideoBroadcastBlocked();
		} catch (RemoteException e) {
			Browser.getInstance().handleBrowserProcessGone(e);
		}
	}

	public void notifyVideoBroadcastUnblocked() {
		ThreadUtils.assertOnUiThread();
		throwIfNotInitialized();
		try {
			viewHost.notifyVideoBroadcastUnblocked();
		} catch (RemoteException e) {
			Browser.getInstance().handleBrowserProcessGone(e);
		}
	}

	/**
	 * Returns the context handle of the HbbTV window of this view. If the browser process cannot be
	 * reached, a handle with id 0 is returned.
	 *
	 * @return context handle representing the context of the current HbbTV session
	 */
	public ContextHandle getContextHandle() {
		ThreadUtils.assertOnUiThread();
		throwIfNotInitialized();
		try {
			// Fetched from the host once and cached for the life of the session.
			if (contextHandle == null) {
				contextHandle = new ContextHandle(viewHost.getHbbTvWindowId());
			}
		} catch (RemoteException e) {
			// The id-0 handle is cached too, so later calls return it without asking the host
			// again.
			contextHandle = new ContextHandle(0);
			Browser.getInstance().handleBrowserProcessGone(e);
		}
		return contextHandle;
	}

	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
		ThreadUtils.assertOnUiThread();
		// Used unchanged when there is no host, that is before init or after onDispose.
		int unicodeChar = event.getUnicodeChar();
		try {
			// Read into a local once, so the null check and the remote call use the same reference
			// even if onDispose clears the field.
			IHbbTvViewHost viewHost = this.viewHost;
			// -1 means the key event was consumed by the HbbTV host
			if ((viewHost != null) && ((unicodeChar = viewHost.preHandleKeyEvent(event)) == -1)) {
				return true;
			}
		} catch (RemoteException e) {
			// If the browser process cannot be reached, the event is reported as unhandled and
			// never reaches the base dispatch.
			Browser.getInstance().notifyBrowserProcessGone(e);
			return false;
		}
		return super.dispatchKeyEventWithUnicode(event, unicodeChar);
	}

	/**
	 * Binder stub whose methods run on binder threads, so each one posts its work to the UI
	 * thread. Each posted task calls the client only while session is set, so events that arrive
	 * after onDispose has cleared it are dropped. Where the tracker is updated, that happens first
	 * and outside the session check, so queries made from inside a client callback already reflect
	 * the event.
	 */
	private final IHbbTvViewHostClient hbbTvViewHostClient = new IHbbTvViewHostClient.Stub() {
		@Override
		public void onAitUpdated(final HbbTvApplication[] availableApplications) {
			ThreadUtils.postOnUiThread(
					() -> {
						if (session != null) {
							client.onAitUpdated(availableApplications);
						}
					});
		}

		@Override
		public void onAitParsingCompleted() {
			ThreadUtils.postOnUiThread(
					() -> {
						// The tracker records that parsing finished even if the view is already
						// disposed.
						applicationsTracker.markAitParsed();
						if (session != null) {
							client.onAitParsingCompleted();
						}
					});
		}

		@Override
		public void onAitParsingError() {
			ThreadUtils.postOnUiThread(
					() -> {
						applicationsTracker.markAitParsing();
						if (session != null) {
							client.onAitParsingError();
						}
					});
		}

		@Override
		public void onAitInvalidated() {
			ThreadUtils.postOnUiThread(
					() -> {
						applicationsTracker.markInvalidated();
						if (session != null) {
							client.onAitInvalidated();
						}
					});
		}

		@Override
		public void onMheg5ApplicationStatusChanged(
				final int originalNetworkId,
				final int transportStreamId,
				final int serviceId,
				final boolean mheg5ApplicationPresent) {
			ThreadUtils.postOnUiThread(
					() -> {
						if (session != null) {
							client.onMheg5ApplicationStatusChanged(
									originalNetworkId,
									transportStreamId,
									serviceId,
									mheg5ApplicationPresent);
						}
					});
		}

		@Override
		public void onAitApplicationNotStarted(
				@ApplicationLaunchError
				final int errorCode,
				final int appId,
				final int orgId,
				final String applicationUrl,
				final boolean broadcastRelated) {
			ThreadUtils.postOnUiThread(
					() -> {
						if (session != null) {
							client.onAitApplicationNotStarted(
									errorCode,
									appId,
									orgId,
									applicationUrl,
									broadcastRelated);
						}
					});
		}

		@Override
		public void onApplicationNotStarted(
				@ApplicationLaunchError
				final int errorCode,
				final int appId,
				final int orgId,
				final String applicationUrl,
				final boolean broadcastRelated) {
			ThreadUtils.postOnUiThread(
					() -> {
						if (session != null) {
							client.onApplicationNotStarted(
									errorCode,
									appId,
									orgId,
									applicationUrl,
									broadcastRelated);
						}
					});
		}

		@Override
		public void onApplicationStarted(
				final int appId,
				final int orgId,
				final String applicationUrl,
				final boolean broadcastRelated,
				final boolean autostart,
				final boolean trusted,
				final boolean active) {
			ThreadUtils.postOnUiThread(
					() -> {
						// Recorded before the client is told, so isApplicationRunning and
						// getMainApplicationInfo already include this application inside the
						// callback.
						applicationsTracker.applicationStarted(appId,
								orgId,
								applicationUrl,
								broadcastRelated,
								autostart,
								trusted,
								active);
						if (session != null) {
							client.onApplicationStarted(
									appId,
									orgId,
									applicationUrl,
									broadcastRelated,
									autostart,
									trusted,
									active);
						}
					});
		}

		@Override
		public void onApplicationStopped(
				final int appId,
				final int orgId,
				final String applicationUrl,
				final boolean broadcastRelated,
				final boolean willLoadNewApp) {
			ThreadUtils.postOnUiThread(
					() -> {
						// Removed from the tracker before the client is notified, so queries
						// inside the callback no longer report it as current.
						applicationsTracker.applicationStopped(appId,
								orgId,
								applicationUrl,
								broadcastRelated,
								willLoadNewApp);
						if (session != null) {
							client.onApplicationStopped(
									appId,
									orgId,
									applicationUrl,
									broadcastRelated,
									willLoadNewApp);
						}
					});
		}

		@Override
		public void onAppUrlLoadRequest(
				final String applicationUrl,
				final int appOrigin) {
			// Built on the binder thread, but its methods assert the UI thread, so the client must
			// answer from there. No earlier answer is recorded, so each call is forwarded to the
			// host.
			final AppUrlLoadRequestCallback callback = new AppUrlLoadRequestCallback() {
				@Override
				public void allow() {
					ThreadUtils.assertOnUiThread();
					throwIfNotInitialized();
					try {
						viewHost.appUrlLoadRequestCallbackAllow();
					} catch (RemoteException e) {
						Browser.getInstance().handleBrowserProcessGone(e);
					}
				}

				@Override
				public void deny() {
					ThreadUtils.assertOnUiThread();
					throwIfNotInitialized();
					try {
						viewHost.appUrlLoadRequestCallbackDeny();
					} catch (RemoteException e) {
						Browser.getInstance().handleBrowserProcessGone(e);
					}
				}

				@Override
				public void denyUser() {
					ThreadUtils.assertOnUiThread();
					throwIfNotInitialized();
					try {
						viewHost.appUrlLoadRequestCallbackDenyUser();
					} catch (RemoteException e) {
						Browser.getInstance().handleBrowserProcessGone(e);
					}
				}
			};
			ThreadUtils.postOnUiThread(
					() -> {
						if (session != null) {
							client.onAppUrlLoadRequest(
									applicationUrl,
									appOrigin,
									callback);
						}
					});
		}

		@Override
		public void onAitAppLoadRequest(
				final int appId,
				final int orgId,
				final String applicationUrl,
				final boolean broadcastRelated,
				final int appOrigin,
				final boolean autostartLaunching,
				final String[] ratings,
				final String baseUrl) {
			// Unlike the URL callback, this one accepts exactly one answer, whichever method gives
			// it.
			final AitAppLoadRequestCallback callback = new AitAppLoadRequestCallback() {
				private boolean responded;

				private void assertNotResponded() {
					if (responded) {
						throw new IllegalStateException("Only one response is allowed");
					}
				}

				@Override
				public void allow() {
					ThreadUtils.assertOnUiThread();
					throwIfNotInitialized();
					// Checked before the remote call, so a second response throws without reaching
					// the host.
					assertNotResponded();
					try {
						viewHost.aitAppLoadRequestCallbackAllow();
					} catch (RemoteException e) {
						Browser.getInstance().handleBrowserProcessGone(e);
					}
					// Set after the call even if it failed, so a lost browser process still uses
					// up the one allowed response. If throwIfNotInitialized throws earlier, the
					// flag stays clear and another response may follow.
					responded = true;
				}

				@Override
				public void allowAndOverrideSecurityPolicy(boolean trusted) {
					ThreadUtils.assertOnUiThread();
					throwIfNotInitialized();
					assertNotResponded();
					try {
						viewHost.aitAppLoadRequestCallbackAllowAndOverrideSecPolicy(trusted);
					} catch (RemoteException e) {
						Browser.getInstance().handleBrowserProcessGone(e);
					}
					responded = true;
				}

				@Override
				public void allowAsTivuPrivileged() {
					ThreadUtils.assertOnUiThread();
					throwIfNotInitialized();
					assertNotResponded();
					try {
						viewHost.aitAppLoadRequestCallbackAllowAsTivuPrivileged();
					} catch (RemoteException e) {
						Browser.getInstance().handleBrowserProcessGone(e);
					}
					responded = true;
				}

				@Override
				public void deny(int reason) {
					ThreadUtils.assertOnUiThread();
					throwIfNotInitialized();
					assertNotResponded();
					boolean showDialog = false;
					boolean exit = false;
					// Maps the reason onto two flags: 0 sets neither, 1 and 2 ask for a dialog,
					// and 3 asks for a dialog and exit. Any other value throws before the host is
					// contacted and leaves responded clear.
					switch (reason) {
					case REASON_APP_URL:
						break;
					case REASON_APP_ID_ORG_ID:
					case REASON_PARENTAL_RATING:
						showDialog = true;
						break;
					case REASON_NO_USER_CONSENT:
						showDialog = true;
						exit = true;
						break;
					default:
						throw new IllegalArgumentException(
								"Invalid reason argument in AitAppLoadRequestCallback::deny(int reason) call.");
					}
					try {
						viewHost.aitAppLoadRequestCallbackDeny(showDialog, exit);
					} catch (RemoteException e) {
						Browser.getInstance().handleBrowserProcessGone(e);
					}
					responded = true;
				}
			};
			// Converted on the binder thread before posting. A malformed rating string makes
			// unflattenFromString throw here, and the client then never hears of the request. An
			// empty array gives an empty array.
			final TvContentRating[] contentRatings = new TvContentRating[ratings.length];
			for (int i = 0; i < ratings.length; i++) {
				contentRatings[i] = TvContentRating.unflattenFromString(ratings[i]);
			}
			ThreadUtils.postOnUiThread(
					() -> {
						if (session != null) {
							client.onAitAppLoadRequest(
									appId,
									orgId,
									applicationUrl,
									broadcastRelated,
									appOrigin,
									autostartLaunching,
									contentRatings,
									baseUrl,
									callback);
						}
					});
		}

		@Override
		public void onApplicationVisibilityChanged(
				final int appId,
				final int orgId,
				final String applicationUrl,
				final boolean broadcastRelated,
				final boolean visible) {
			ThreadUtils.postOnUiThread(
					() -> {
						applicationsTracker.updateVisibility(appId,
								orgId,
								applicationUrl,
								broadcastRelated,
								visible);
						if (session != null) {
							client.onApplicationVisibilityChanged(
									appId,
									orgId,
									applicationUrl,
									broadcastRelated,
									visible);
						}
					});
		}

		@Override
		public void onApplicationStatusChanged(
				final int appId,
				final int orgId,
				final String applicationUrl,
				final boolean broadcastRelated) {
			ThreadUtils.postOnUiThread(
					() -> {
						applicationsTracker.updateBroadcastRelated(appId,
								orgId,
								applicationUrl,
								broadcastRelated);
						if (session != null) {
							client.onApplicationStatusChanged(
									appId,
									orgId,
									applicationUrl,
									broadcastRelated);
						}
					});
		}

		@Override
		public void onApplicationKeysetChanged(
				final int appId,
				final int orgId,
				final String applicationUrl,
				final boolean broadcastRelated,
				final int keyset,
				final int[] otherKeys) {
			ThreadUtils.postOnUiThread(
					() -> {
						applicationsTracker.updateKeyset(appId,
								orgId,
								applicationUrl,
								broadcastRelated,
								keyset,
								otherKeys);
						if (session != null) {
							client.onApplicationKeysetChanged(
									appId,
									orgId,
									applicationUrl,
									broadcastRelated,
									keyset,
									otherKeys);
						}
					});
		}

		@Override
		public void onApplicationActiveStateChanged(
				final int appId,
				final int orgId,
				final String applicationUrl,
				final boolean broadcastRelated,
				final boolean active) {
			ThreadUtils.postOnUiThread(
					() -> {
						applicationsTracker.updateActiveState(appId,
								orgId,
								applicationUrl,
								broadcastRelated,
								active);
						if (session != null) {
							client.onApplicationActiveStateChanged(
									appId,
									orgId,
									applicationUrl,
									broadcastRelated,
									active);
						}
					});
		}

		@Override
		public void onApplicationRequestAccessToDistinctiveIdentifier(
				final int appId,
				final int orgId,
				final String origin,
				final int requestId) {
			final HbbTvRequestAccessToDistinctiveIdentifierCallback callback =
					new HbbTvRequestAccessToDistinctiveIdentifierCallback() {
						// These methods do not assert the UI thread. They read viewHost when they
						// run, not when the request arrived, and drop the answer once dispose has
						// cleared it.
						@Override
						public void allow() {
							if (viewHost == null) {
								return;
							}
							try {
								// requestId ties the answer to its request; the client is never
								// given the id.
								viewHost.requestToAccessDistinctiveIdentifierAllow(requestId);
							} catch (RemoteException e) {
								Browser.getInstance().handleBrowserProcessGone(e);
							}
						}

						@Override
						public void denyWithReason(int reason) {
							if (viewHost == null) {
								return;
							}
							try {
								viewHost.requestToAccessDistinctiveIdentifierDenyWithReason(requestId, reason);
							} catch (RemoteException e) {
								Browser.getInstance().handleBrowserProcessGone(e);
							}
						}

						@Override
						public void deny() {
							// A plain denial is sent as reason 0.
							denyWithReason(0);
						}

						@Override
						public void handleInternally() {
							if (viewHost == null) {
								return;
							}
							try {
								viewHost.requestToAccessDistinctiveIdentifierHandleInternally(requestId);
							} catch (RemoteException e) {
								Browser.getInstance().handleBrowserProcessGone(e);
							}
						}
					};
			ThreadUtils.postOnUiThread(() -> {
				if (session != null) {
					client.onApplicationRequestAccessToDistinctiveIdentifier(
							appId,
							orgId,
							origin,
							callback);
				}
			});
		}

		@Override
		public void onCicamFileRequested(
				final int appId,
				final int orgId,
				final String domain,
				final String path,
				final String origin,
				final boolean isInsideBoundary,
				final long requestId) {
			// requestId pairs the answer with the CICAM request and is not passed to the client.
			// Each method must run on the UI thread while the view is initialized.
			final HbbTvFileCallback fileCallback = new HbbTvFileCallback() {
				@Override
				public void notifySuccess(byte[] content) {
					ThreadUtils.assertOnUiThread();
					throwIfNotInitialized();
					try {
						viewHost.cicamFileRequestCallbackSuccess(requestId, content);
					} catch (RemoteException e) {
						Browser.getInstance().handleBrowserProcessGone(e);
					}
				}

				@Override
				public void notifyNotFound() {
					ThreadUtils.assertOnUiThread();
					throwIfNotInitialized();
					try {
						viewHost.cicamFileRequestCallbackNotFound(requestId);
					} catch (RemoteException e) {
						Browser.getInstance().handleBrowserProcessGone(e);
					}
				}

				@Override
				public void notifyFailure() {
					ThreadUtils.assertOnUiThread();
					throwIfNotInitialized();
					try {
						viewHost.cicamFileRequestCallbackFailure(requestId);
					} catch (RemoteException e) {
						Browser.getInstance().handleBrowserProcessGone(e);
					}
				}
			};
			ThreadUtils.postOnUiThread(() -> {
				if (session != null) {
					client.onCicamFileRequested(
							appId,
							orgId,
							domain,
							path,
							origin,
							isInsideBoundary,
							fileCallback);
				}
			});
		}

		@Override
		public void onDsmccSetApplicationProfile(final int profile) {
			ThreadUtils.postOnUiThread(() -> {
				if (session != null) {
					client.onDsmccSetApplicationProfile(profile);
				}
			});
		}

		@Override
		public void onDsmccSetPlatformProfile(
				final int majorProfile,
				final int minorProfile,
				final int microProfile) {
			ThreadUtils.postOnUiThread(() -> {
				if (session != null) {
					client.onDsmccSetPlatformProfile(
							majorProfile,
							minorProfile,
							microProfile);
				}
			});
		}

		@Override
		public void onDsmccSetFsaCacheLimit(final int value) {
			ThreadUtils.postOnUiThread(() -> {
				if (session != null) {
					client.onDsmccSetFsaCacheLimit(value);
				}
			});
		}

		@Override
		public void onDsmccFileRequested(
				final int appId,
				final int orgId,
				final DvbLocator dvbLocator,
				final String path,
				final String queryString,
				final String origin,
				final boolean isInsideBoundary,
				final long requestId) {
			// Same contract as the CICAM file callback: requestId links the answer to this
			// request, and answers must come from the UI thread.
			final HbbTvFileCallback fileCallback = new HbbTvFileCallback() {
				@Override
				public void notifySuccess(byte[] content) {
					ThreadUtils.assertOnUiThread();
					throwIfNotInitialized();
					try {
						viewHost.dsmccFileRequestCallbackSuccess(requestId, content);
					} catch (RemoteException e) {
						Browser.getInstance().handleBrowserProcessGone(e);
					}
				}

				@Override
				public void notifyNotFound() {
					ThreadUtils.assertOnUiThread();
					throwIfNotInitialized();
					try {
						viewHost.dsmccFileRequestCallbackNotFound(requestId);
					} catch (RemoteException e) {
						Browser.getInstance().handleBrowserProcessGone(e);
					}
				}

				@Override
				public void notifyFailure() {
					ThreadUtils.assertOnUiThread();
					throwIfNotInitialized();
					try {
						viewHost.dsmccFileRequestCallbackFailure(requestId);
					} catch (RemoteException e) {
						Browser.getInstance().handleBrowserProcessGone(e);
					}
				}
			};
			ThreadUtils.postOnUiThread(() -> {
				if (session != null) {
					client.onDsmccFileRequested(
							appId,
							orgId,
							dvbLocator,
							path,
							queryString,
							origin,
							isInsideBoundary,
							fileCallback);
				}
			});
		}

		@Override
		public void onDsmccCarouselIdentificationRequested(
				DvbLocator currentResourceLocator,
				DvbLocator newResourceLocator,
				final long requestId) {
			// The two locators go to the client only; the host gets back just requestId with the
			// verdict.
			final DsmccCarouselIdentificationCallback carouselIdentificationCallback =
					new DsmccCarouselIdentificationCallback() {
						@Override
						public void notifySameCarousel() {
							ThreadUtils.assertOnUiThread();
							throwIfNotInitialized();
							try {
								viewHost.dsmccCarouselIdentificationCallbackSameCarousel(requestId);
							} catch (RemoteException e) {
								Browser.getInstance().handleBrowserProcessGone(e);
							}
						}

						@Override
						public void notifyOtherCarousel() {
							ThreadUtils.assertOnUiThread();
							throwIfNotInitialized();
							try {
								viewHost.dsmccCarouselIdentificationCallbackOtherCarousel(requestId);
							} catch (RemoteException e) {
								Browser.getInstance().handleBrowserProcessGone(e);
							}
						}
					};
			ThreadUtils.postOnUiThread(() -> {
				if (session != null) {
					client.onDsmccCarouselIdentificationRequested(
							currentResourceLocator,
							newResourceLocator,
							carouselIdentificationCallback);
				}
			});
		}

		@Override
		public void onDsmcccSubscribeStreamEvent(
			final boolean isXmlRegistration,
			final String path,
			final String eventName,
			final int eventId,
			final int originalNetworkId,
			final int transportStreamId,
			final int serviceId,
			final int componentTag,
			final int videoId,
			final int listenerId) {
			ThreadUtils.postOnUiThread(() -> {
				if (session != null) {
					client.onDsmcccSubscribeStreamEvent(
							isXmlRegistration,
							path,
							eventName,
							eventId,
							originalNetworkId,
							transportStreamId,
							serviceId,
							componentTag,
							videoId,
							listenerId);
				}
			});
		}

		@Override
		public void onDsmccUnsubscribeStreamEvent(
			final int originalNetworkId,
			final int transportStreamId,
			final int serviceId,
			final int componentTag,
			final String path,
			final String eventName,
			final int listenerId) {
			ThreadUtils.postOnUiThread(() -> {
				if (session != null) {
					client.onDsmccUnsubscribeStreamEvent(
							originalNetworkId,
							transportStreamId,
							serviceId,
							componentTag,
							path,
							eventName,
							listenerId);
				}
			});
		}

		@Override
		public void onDsmccUnsubscribeAllStreamEvents(
			final int videoId) {
			ThreadUtils.postOnUiThread(() -> {
				if (session != null) {
					client.onDsmccUnsubscribeAllStreamEvents(videoId);
				}
			});
		}

		@Override
		public void onApplicationLoadTimedOut(
				final int appId,
				final int orgId,
				final String applicationUrl,
				final boolean broadcastRelated,
				final long windowId,
				final long viewId) {
			// windowId and viewId identify the load that timed out; the client sees only the
			// application identifiers.
			final HbbTvApplicationLoadTimedOutCallback appLoadTimedOutCallback =
					new HbbTvApplicationLoadTimedOutCallback() {
						@Override
						public void continueWaiting() {
							ThreadUtils.assertOnUiThread();
							throwIfNotInitialized();
							try {
								viewHost.applicationLoadTimedOutCallbackContinueWaiting(windowId, viewId);
							} catch (RemoteException e) {
								Browser.getInstance().handleBrowserProcessGone(e);
							}
						}

						@Override
						public void abort() {
							ThreadUtils.assertOnUiThread();
							throwIfNotInitialized();
							try {
								viewHost.applicationLoadTimedOutCallbackAbort(windowId, viewId);
							} catch (RemoteException e) {
								Browser.getInstance().handleBrowserProcessGone(e);
							}
						}
					};
			ThreadUtils.postOnUiThread(() -> {
				if (session != null) {
					client.onApplicationLoadTimedOut(
							appId,
							orgId,
							applicationUrl,
							broadcastRelated,
							appLoadTimedOutCallback);
				}
			});
		}

		@Override
		public void onSetHarnessTestCode(String testCode) {
			ThreadUtils.postOnUiThread(() -> {
				if (session != null) {
					// An empty test code tears down the harness view. Any other value is loaded
					// into it as a URL.
					if (testCode.isEmpty()) {
						if (harnessWebView != null) {
							harnessWebView.dispose();
							harnessWebView = null;
						}
						return;
					}
					// Created on first use and reused for later test codes; onDispose releases it.
					if (harnessWebView == null) {
						harnessWebView = new WebView(getContext());
						harnessWebView.init();
					}
					harnessWebView.loadUrl(testCode);
				}
			});
		}

		@Override
		public void onVideoBroadcastActivated(
				final int videoBroadcastId,
				final int appId,
				final int orgId,
				final String applicationUrl,
				final boolean broadcastRelated) {
			ThreadUtils.postOnUiThread(() -> {
				// Tracked before notification, so isControllingBroadcastApplicationRunning already
				// reflects the activation inside the callback.
				applicationsTracker.videoBroadcastActivated(
						videoBroadcastId,
						appId,
						orgId,
						applicationUrl,
						broadcastRelated);
				if (session != null) {
					client.onVideoBroadcastActivated(
							videoBroadcastId,
							appId,
							orgId,
							applicationUrl,
							broadcastRelated);
				}
			});
		}

		@Override
		public void onVideoBroadcastDeactivated(
				final int videoBroadcastId,
				final int appId,
				final int orgId,
				final String applicationUrl) {
			ThreadUtils.postOnUiThread(() -> {
				applicationsTracker.videoBroadcastDeactivated(
						videoBroadcastId,
						appId,
						orgId,
						applicationUrl);
				if (session != null) {
					client.onVideoBroadcastDeactivated(
							videoBroadcastId,
							appId,
							orgId,
							applicationUrl);
				}
			});
		}

		@Override
		public void onHandsetStarted(boolean success) {
			ThreadUtils.postOnUiThread(() -> {
				if (session != null) {
					client.onHandsetStarted(success);
				}
			});
		}
	};
}
