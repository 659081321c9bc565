package com.norsavex.core.sdk;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.os.AsyncTask;
import android.security.KeyChain;
import android.security.KeyChainAliasCallback;
import android.webkit.ValueCallback;

import java.lang.ref.WeakReference;
import java.security.PrivateKey;
import java.security.cert.X509Certificate;

/**
 * Client certificates handling.
 * <p/>
 * Answers a {@link ClientCertRequest} with a private key and certificate chain taken from the
 * Android {@link KeyChain}, either from a previously selected alias or from the alias picked in the
 * Android SSL client certificate selection dialog shown by {@code KeyChain#choosePrivateKeyAlias()}.
 */
public class AndroidSslClientCertificateHandler {
    private final ClientCertRequest request;

    /**
     * Creates new instance of {@link AndroidSslClientCertificateHandler} that will perform client certificate handling.
     *
     * @param request The client certificate request to answer.
     */
    public AndroidSslClientCertificateHandler(final ClientCertRequest request) {
        this.request = request;
    }

    /**
     * Chooses a private key alias to use for client certificate handling.
     * This shows the Android SSL client certification selection dialog corresponding with the underlying {@link ClientCertRequest}.
     *
     * @param activity The current activity.
     * @param callback The callback on receiving the selected alias.
     * @param alias    An alias that should be preselected.
     */
    @SuppressLint("WrongConstant")
    private void chooseKeyAlias(Activity      activity,
                                KeyChainAliasCallback callback,
                                String        alias) {
        // alias preselects an entry in the dialog and may be null.
        KeyChain.choosePrivateKeyAlias(activity,
                callback,
                request.getKeyTypes(),
                request.getPrincipals(),
                request.getUri(),
                alias);
    }

    /**
     * Handles the underlying {@link ClientCertRequest} by showing the certificate selection dialog.
     *
     * @param activity The current activity.
     */
    public void handle(Activity activity) {
        // A null alias always opens the selection dialog.
        handle(activity, null, null, false);
    }

    /**
     * Handles the underlying {@link ClientCertRequest}.
     * <p/>
     * If {@code lastAlias} is given, its key and certificate chain are used; if they cannot be
     * extracted, the certificate selection dialog is shown.
     *
     * @param activity  The current activity.
     * @param lastAlias Alias previously being set. It may no longer exist at this point.
     * @param lastAliasCallback    Callback to be invoked once the alias has been selected (from the existing ones or from the dialog).
     *                             This value is {@code null} when no alias has been picked.
     */
    public void handle(Activity activity, String lastAlias, final ValueCallback<String> lastAliasCallback) {
        handle(activity, lastAlias, lastAliasCallback, false);
    }

    /**
     * Handles the underlying {@link ClientCertRequest}.
     * <p/>
     * If {@code lastAlias} is given and {@code alwaysShowSelectionDialog} is {@code false}, its key and
     * certificate chain are used; if they cannot be extracted, the certificate selection dialog is shown.
     * Otherwise the certificate selection dialog is shown for a user to pick one of the available certificates.
     *
     * @param activity               The current activity.
     * @param lastAlias              Alias previously being set. It may no longer exist at this point.
     * @param lastAliasCallback      Callback to be invoked once the alias has been selected (from the existing ones or from the dialog).
     *                               This value is {@code null} when no alias has been picked.
     * @param alwaysShowSelectionDialog Ignore the {@code lastAlias} and force the certificate selection dialog to be opened.
     */
    public void handle(Activity               activity,
                       String                 lastAlias,
                       final ValueCallback<String> lastAliasCallback,
                       boolean                alwaysShowSelectionDialog) {
        // Only the application context is passed on to the extraction tasks.
        final Context context = activity.getApplicationContext();
        // The picker is built first so it can run now or serve as the fallback when lastAlias
        // cannot be extracted.
        final Runnable defaultAliasPicker = () -> chooseKeyAlias(activity, new KeyChainAliasCallback() {
            @Override
            public void alias(String alias) {
                // A null alias means nothing was chosen. The caller gets null and the request is
                // cancelled on the UI thread.
                if (alias == null) {
                    if (lastAliasCallback != null) {
                        // Pass null back as there is no certificate alias
                        lastAliasCallback.onReceiveValue(null);
                    }
                    // Cancel this request as there is no certificate alias
                    ThreadUtils.postOnUiThread(() -> {
                        request.cancel();
                    });
                } else {
                    // With no failure fallback, a bad alias from the dialog throws in
                    // onPostExecute instead of reopening the dialog.
                    new KeyExtractionTask(alias,
                                          null,
                                          lastAliasCallback,
                                          request,
                                          context)
                            .execute();
                }
            }
        }, lastAlias);

        // A stored alias is tried first. If extraction fails, the dialog opens with it
        // preselected.
        if (lastAlias != null && !alwaysShowSelectionDialog) {
            new KeyExtractionTask(lastAlias,
                                  defaultAliasPicker,
                                  lastAliasCallback,
                                  request,
                                  context)
                    .execute();
        } else {
            defaultAliasPicker.run();
        }
    }

    /**
     * Extracts the private key and certificate chain of an alias from the {@link android.security.KeyChain}.
     */
    static final class KeyExtractionTask extends AsyncTask<Void, Void, Exception> {
        private final String alias;
        private final Runnable onFailure;
        private final ValueCallback<String> aliasCallback;
        private final ClientCertRequest request;
        private final WeakReference<Context> contextRef;

        /**
         * Written in doInBackground and read in onPostExecute; AsyncTask makes these writes
         * visible across the two threads.
         */
        private PrivateKey privateKey;
        private X509Certificate[] certificateChain;

        /**
         * Creates a new KeyExtractionTask with supplied arguments.
         *
         * @param alias         Alias on the keychain that should be extracted.
         * @param onFailure     Error handler should an issue be encountered.
         * @param aliasCallback The client's callback to receive the selected alias.
         * @param request       The ClientCertRequest to pass on the extracted keychain.
         * @param context       The context to query android's keychain.
         */
        public KeyExtractionTask(String alias,
                                 Runnable onFailure,
                                 ValueCallback<String> aliasCallback,
                                 final ClientCertRequest request,
                                 Context context) {
            this.alias = alias;
            this.onFailure = onFailure;
            this.aliasCallback = aliasCallback;
            this.request = request;
            contextRef = new WeakReference<>(context);
        }

        @Override
        protected Exception doInBackground(Void... params) {
            Context context = contextRef.get();
            if (context == null) {
                return null;
            }

            try {
                // Any exception is returned rather than thrown, so onPostExecute picks between the
                // fallback and failing.
                privateKey = KeyChain.getPrivateKey(context, alias);
                certificateChain = KeyChain.getCertificateChain(context, alias);
            } catch (Exception error) {
                return error;
            }

            // Invalid alias
            if (privateKey == null || certificateChain == null || certificateChain.length == 0) {
                // A null key or a null or empty chain counts as failure, just like a lookup
                // exception.
                return new IllegalArgumentException(
                        "The '" + alias + "' certificate was not found or was not valid");
            }

            return null;
        }

        @Override
        protected void onPostExecute(Exception error) {
            // The alias is reported before the request proceeds.
            if (error == null) {
                if (aliasCallback != null) {
                    aliasCallback.onReceiveValue(alias);
                }
                request.proceed(privateKey,
                        certificateChain);
            } else if (onFailure == null) {
                throw new RuntimeException("Exception when looking for '" + alias + "' certificate: " + error, error);
            } else {
                onFailure.run();
            }
        }
    }

}
