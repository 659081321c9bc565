/*
 * Launches a native app with a content URI and falls back in stages when the app is missing.
 * launchApplication records the target package and URI, then either starts the installed app or
 * opens the app store page and listens for PACKAGE_ADDED. When the install broadcast arrives, the
 * receiver starts the new app. If the activity resumes first, handleResume hands the URI to the
 * FVP player instead. Every path that succeeds ends in finishLaunch, which unregisters the
 * receiver and clears the target. A non-null target therefore means "still pending".
 */
package com.norsavex.core.sdk;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.util.Log;

import com.norsavex.core.shared.DeviceTypeUtils;

import java.lang.ref.WeakReference;

class NativeAppLoaderImpl
{
    private static final String LOG_TAG = "tvsdk_NativeAppLoaderImpl";
    private static final String FVP_PLAYER_PACKAGE = "com.norsavex.core.fvpplayer";
    /**
     * The target package name is appended to this prefix to form the store page URI.
     */
    private static final String APP_STORE_URI_PREFIX = "amzn://apps/android?p=";
    private final WeakReference<Context> contextRef;
    private BroadcastReceiver packageAddedReceiver;
    // If non-null launch (of this package) is in progress or was attempted but has not succeeded yet.
    private String targetPackageName;
    private String targetContentUri;
    /**
     * Null means the platform is unsupported; launchApplication checks this before doing anything
     * else.
     */
    private final String appStoreUri;

    public NativeAppLoaderImpl(final Context context)
    {
        contextRef = new WeakReference<>(context);

        // Only Fire TV gets a store URI; elsewhere every launch is refused.
        if (!DeviceTypeUtils.isFireTv())
        {
            appStoreUri = null;
            return;
        }

        Log.d(LOG_TAG, "Initializing");
        appStoreUri = APP_STORE_URI_PREFIX;
    }

    /**
     * Clearing the target here keeps a later handleResume from triggering the fallback for a
     * launch that already succeeded.
     */
    private void finishLaunch()
    {
        Log.d(LOG_TAG, targetPackageName + " launch finished");
        unregisterPackageAddedReceiver();
        targetPackageName = null;
        targetContentUri = null;
    }

    /**
     * The intent is reused as given, with only its data replaced by the content URI. If the
     * context is gone, the method returns with the target still set.
     */
    private void launchWithIntent(final Intent targetAppIntent)
    {
        final Context context = contextRef.get();
        if (context == null)
        {
            return;
        }

        targetAppIntent.setData(Uri.parse(targetContentUri));

        Log.i(LOG_TAG, "launchApplication: " + targetPackageName + " URI: " + targetContentUri);
        context.startActivity(targetAppIntent);
        finishLaunch();
    }

    /**
     * The target is deliberately left set here. This lets the install broadcast or the next resume
     * finish the launch.
     */
    private void launchAppStore()
    {
        final Context context = contextRef.get();
        if (context == null)
        {
            return;
        }

        Log.d(LOG_TAG, "launchAppStore");
        Intent appStoreIntent = new Intent(Intent.ACTION_VIEW);
        appStoreIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        appStoreIntent.setData(Uri.parse(appStoreUri + targetPackageName));
        context.startActivity(appStoreIntent);
        registerPackageAddedReceiver();
    }

    /**
     * If the FVP player package has no launch intent, the method returns without finishLaunch. The
     * target stays pending and each later resume retries.
     */
    private void launchFvpPlayerFallback()
    {
        final Context context = contextRef.get();
        if (context == null)
        {
            return;
        }

        Log.w(LOG_TAG, "Fallback to FVP Player with URI: " + targetContentUri);
        Intent fallbackIntent = context.getPackageManager().getLaunchIntentForPackage(FVP_PLAYER_PACKAGE);
        if (fallbackIntent == null)
        {
            return;
        }
        fallbackIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        // The content URI is passed as the "url" extra rather than as intent data.
        fallbackIntent.putExtra("url", targetContentUri);
        context.startActivity(fallbackIntent);
        finishLaunch();
    }

    private void registerPackageAddedReceiver()
    {
        final Context context = contextRef.get();
        // The null check on the receiver keeps a repeated store visit from registering a second
        // receiver.
        if (context == null || packageAddedReceiver != null)
        {
            return;
        }

        packageAddedReceiver = new BroadcastReceiver()
        {
            public void onReceive(Context context, Intent intent)
            {
                String data = intent.getDataString();
                // Matches only the pending package, for example data "package:com.example.app"
                // when the target is "com.example.app". Installs of other packages are logged and
                // ignored.
                if (targetPackageName != null && data != null && data.equals("package:" + targetPackageName))
                {
                    Log.d(LOG_TAG, "Launching successfully installed " + targetPackageName);
                    Intent launchIntent = context.getPackageManager().getLaunchIntentForPackage(targetPackageName);
                    launchWithIntent(launchIntent);

                }
                else
                {
                    Log.e(LOG_TAG, "Invalid broadcast " + intent + " data: " + data);
                }
            }
        };

        Log.d(LOG_TAG, "Registering PACKAGE_ADDED broadcast receiver");
        IntentFilter intentFilter = new IntentFilter(Intent.ACTION_PACKAGE_ADDED);
        // PACKAGE_ADDED broadcasts carry a "package:" data URI, and a filter without a data scheme
        // would not match them.
        intentFilter.addDataScheme("package");
        context.registerReceiver(packageAddedReceiver, intentFilter);
    }

    private void unregisterPackageAddedReceiver()
    {
        final Context context = contextRef.get();
        if (context == null || packageAddedReceiver == null)
        {
            return;
        }

        Log.d(LOG_TAG, "Unregistering PACKAGE_ADDED broadcast receiver");
        context.unregisterReceiver(packageAddedReceiver);
        // Cleared so registerPackageAddedReceiver can register again for a later launch.
        packageAddedReceiver = null;
    }

    public void dispose()
    {
        unregisterPackageAddedReceiver();
    }

    public void handleResume()
    {
        // Both fields are set only while a launch is pending, because launchWithIntent and the
        // fallback clear them through finishLaunch.
        if (targetPackageName != null && targetContentUri != null)
        {
            Log.w(LOG_TAG, "Installation failed. Trying fallback with FvpPlayer");
            launchFvpPlayerFallback();
        }
    }

    public void launchApplication(final String packageName, final String contentUri)
    {
        final Context context = contextRef.get();
        if (context == null)
        {
            return;
        }

        if (appStoreUri == null)
        {
            Log.e(LOG_TAG, "Cannot launch " + packageName + " - platform unsupported!");
            return;
        }

        Log.d(LOG_TAG, "launchApplication " + packageName + " uri: " + contentUri);
        if (packageName == null || contentUri == null)
        {
            Log.e(LOG_TAG, "Invalid launch arguments!");
            return;
        }

        // A new launch replaces the pending one. An already registered receiver is kept and will
        // now match the new package.
        if (targetPackageName != null)
        {
            Log.w(LOG_TAG, targetPackageName + " launch was already in progress");
        }

        targetPackageName = packageName;
        targetContentUri = contentUri;

        // A null launch intent means the package is not installed, so the user is sent to the
        // store.
        Intent targetAppIntent = context.getPackageManager().getLaunchIntentForPackage(targetPackageName);
        if (targetAppIntent == null)
        {
            launchAppStore();
        }
        else
        {
            launchWithIntent(targetAppIntent);
        }
    }
}
