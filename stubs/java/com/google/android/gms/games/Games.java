package com.google.android.gms.games;

import android.content.Intent;
import android.util.Log;

import com.google.android.gms.common.api.GoogleApiClient;

/**
 * Stand-in for Google Play Games: the service is not rebuilt. The achievement calls log what
 * they were given, and the achievements screen is an intent with an action of this stand-in's.
 */
public final class Games {

    public static final Object API = new Object();

    public static final class Achievements {

        public static final String ACTION_SHOW_ACHIEVEMENTS = "com.google.android.gms.games.SHOW_ACHIEVEMENTS";

        public static void unlock(GoogleApiClient client, String id) {
            Log.i("Games", "unlock " + id);
        }

        public static Intent getAchievementsIntent(GoogleApiClient client) {
            Log.i("Games", "getAchievementsIntent");
            return new Intent(ACTION_SHOW_ACHIEVEMENTS);
        }
    }
}
