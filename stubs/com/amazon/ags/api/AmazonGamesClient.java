// Stand-in for Amazon GameCircle's client (not rebuilt). This machine has no GameCircle service:
// initialize gives a client and then reports CANNOT_BIND on the main thread, and every request
// made through the client answers SERVICE_NOT_READY.
package com.amazon.ags.api;

import android.app.Application;
import android.os.Handler;
import android.os.Looper;

import com.amazon.ags.api.achievements.AchievementsClient;
import com.amazon.ags.api.leaderboards.LeaderboardsClient;
import com.amazon.ags.api.whispersync.WhisperSyncClient;

import java.util.EnumSet;

public class AmazonGamesClient implements AmazonGames {
    private static AmazonGamesClient instance;

    private final AchievementsClient achievements = new AchievementsClient();
    private final LeaderboardsClient leaderboards = new LeaderboardsClient();
    private final WhisperSyncClient whisperSync = new WhisperSyncClient();

    public static AmazonGamesClient initialize(Application application, final AmazonGamesCallback callback, EnumSet<AmazonGamesFeature> features) {
        instance = new AmazonGamesClient();
        if (callback != null)
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override public void run() {
                    callback.onServiceNotReady(AmazonGamesStatus.CANNOT_BIND);
                }
            });
        return instance;
    }

    /**
     * null until initialize is called.
     */
    public static AmazonGamesClient getInstance() {
        return instance;
    }

    @Override public AchievementsClient getAchievementsClient() {
        return achievements;
    }

    @Override public LeaderboardsClient getLeaderboardsClient() {
        return leaderboards;
    }

    @Override public WhisperSyncClient getWhisperSyncClient() {
        return whisperSync;
    }
}
