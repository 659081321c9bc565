/*
 * Public facade over NativeAppLoaderImpl that an activity owns and drives. launchApplication
 * starts a launch. The activity must forward onResume to resume(), so a launch that never
 * completed can fall back to another player. It must forward onDestroy to dispose(), which drops
 * the package-install listener.
 */
package com.norsavex.core.sdk;

import android.content.Context;

/**
 * On AFTT devices allows installing other applications in an attempt to launch them with given content uri.
 */
public class NativeAppLoader
{
    /**
     * Holds all launch state; this class adds no state or logic of its own.
     */
    private final NativeAppLoaderImpl appLoaderImpl;

    /**
     * Creates a new {@linkplain NativeAppLoader} object.
     *
     * @param context Context.
     */
    public NativeAppLoader(final Context context)
    {
        // The context is held only weakly by the implementation, so calls become no-ops once it
        // has been collected.
        appLoaderImpl = new NativeAppLoaderImpl(context);
    }

    /**
     * Releases all resources.
     *
     * <p class="note">Should be called from particular {@linkplain Activity} onDestroy method.
     */
    public void dispose()
    {
        appLoaderImpl.dispose();
    }

    /**
     * Launches given package on the device with given contentUrl.
     *
     * @param packageName Package to be launched.
     * @param contentUrl Content uri of the application to be launched.
     *
     * @see HbbTvExtensionBinding#createNativeApplication(String, String)
     */
    public void launchApplication(final String packageName, final String contentUrl)
    {
        // Returns without doing anything off Fire TV, or when either argument is null.
        appLoaderImpl.launchApplication(packageName, contentUrl);
    }

    /**
     * Handles application resume and installation failures.
     *
     * <p class="note">Should be called from particular {@linkplain Activity} onResume method.
     */
    public void resume()
    {
        // If the last launch is still pending, for example because the user left the app store
        // without installing, this tries the FVP player fallback.
        appLoaderImpl.handleResume();
    }
}
