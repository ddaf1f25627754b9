/*
 * Stand-in for the ad SDK's More Games screen: a plain activity, with no games to list.
 */
package com.duapps.ad.games;

import android.app.Activity;

public class MoreGamesActivity extends Activity {
}
