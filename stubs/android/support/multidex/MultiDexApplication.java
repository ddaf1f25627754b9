/*
 * Stand-in for the support library's MultiDexApplication. On Android 5 and later the runtime loads
 * every dex file itself, so no install step is needed.
 */
package android.support.multidex;

import android.app.Application;

/**
 * Unlike the support library's class, this has no attachBaseContext that calls MultiDex.install.
 */
public class MultiDexApplication extends Application {
}
