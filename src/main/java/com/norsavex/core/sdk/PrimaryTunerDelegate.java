/*
 * Keeps one process-wide tuner delegate that runs without any view, backed by a windowless tuner
 * delegate session. getInstance creates the singleton lazily on the UI thread.
 * setPrimaryTunerDelegate replaces any existing session with a new one wired to the given
 * delegate, and unsetPrimaryTunerDelegate disposes it. Failures are logged, not thrown.
 */
package com.norsavex.core.sdk;

import android.os.RemoteException;
import android.util.Log;

import com.norsavex.core.shared.IClientSessionFactory;
import com.norsavex.core.shared.IWindowlessTunerDelegateSession;
import com.norsavex.core.shared.TunerDelegateEnabledFeatures;
import com.norsavex.core.shared.WindowlessTunerDelegateSessionParams;

/**
 * PrimaryTunerDelegate which executes operations on tuners that do not require a Tune command.
 */
public class PrimaryTunerDelegate {
    private static final String TAG = "tvsdk_PrimaryTunerDelegate";
    private final TunerDelegateClient tunerDelegateClient;
    /**
     * Non-null while a primary delegate is set; it is the only state that
     * unsetPrimaryTunerDelegate checks.
     */
    private IWindowlessTunerDelegateSession session;
    private static PrimaryTunerDelegate instance;

    /**
     * Returns or creates a new instance of the PrimaryTunerDelegate.
     *
     * @return Primary TunerDelegate instance.
     */
    public static PrimaryTunerDelegate getInstance() {
        ThreadUtils.assertOnUiThread();

        // There is no locking; the UI thread assertion above keeps two callers from creating
        // separate instances.
        if (instance == null)
            instance = new PrimaryTunerDelegate();

        return instance;
    }

    private PrimaryTunerDelegate() {
        tunerDelegateClient = new TunerDelegateClient();
    }

    /**
     * Sets the Primary delegate. Must be called first before setting the TunerDelegate for any View
     * which is running applications dependent on the tuner hardware.
     *
     * @param delegate Delegate implementation for primary tuner requests.
     */
    public void setPrimaryTunerDelegate(final TunerDelegate delegate) {
        ThreadUtils.assertOnUiThread();

        IClientSessionFactory clientSessionFactory;
        try {
            // getClientSessionFactory can throw IllegalStateException. That case and a null
            // factory both return without touching the current session.
            clientSessionFactory = Browser.getInstance().getClientSessionFactory();
        } catch (IllegalStateException e) {
            Log.e(TAG, "Exception: " + e);
            return;
        }
        if (clientSessionFactory == null)
            return;

        // Any previous session is disposed first, so calling this again replaces the delegate
        // instead of opening a second session.
        unsetPrimaryTunerDelegate();

        try {
            Log.d(TAG, "Creating Primary TunerDelegate");
            WindowlessTunerDelegateSessionParams sessionParams = new WindowlessTunerDelegateSessionParams();
            sessionParams.tunerDelegateClient = tunerDelegateClient.getStub();

            session = clientSessionFactory.createWindowlessTunerDelegateSession(sessionParams);
            // The delegate is set only after the session exists. The host is then activated with
            // all features and true as the last argument, where OpAppView passes false.
            tunerDelegateClient.setDelegate(delegate);
            tunerDelegateClient.activateHost(session.getTunerDelegateHost(),
                    TunerDelegateEnabledFeatures.ALL, true);
        } catch (RemoteException e) {
            Log.i(TAG, "Can't set TunerDelegate object: " + e.toString());
        }
    }

    /**
     * Unsets the Primary delegate. Destroys internal tuner host (session).
     * Should be called if no view, running applications dependent on the tuner hardware are alive
     * and you don't intend to create new ones in the future.
     */
    public void unsetPrimaryTunerDelegate() {
        ThreadUtils.assertOnUiThread();

        if (session == null)
            return;

        Log.d(TAG, "Disposing Primary TunerDelegate");

        try {
            session.dispose();
            session = null;
        } catch (RemoteException e) {
            // Nothing to do in this case.
            Log.i(TAG, "Can't unset TunerDelegate object: " + e.toString());
        }
    }
}
