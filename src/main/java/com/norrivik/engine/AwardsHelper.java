package com.norrivik.engine;

import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

/**
 * Maps the game's achievement and leaderboard ids to GameCircle's. raw/awards holds lines
 * "achievement.<game id>=<GameCircle id>" and "leaderboard.<game id>=<GameCircle id>"; an id with
 * no line maps to itself.
 */
public class AwardsHelper {

    private static AwardsHelper instance;
    private final Properties mIds = new Properties();

    public static synchronized AwardsHelper getHelper() {
        if (instance == null)
            instance = new AwardsHelper();
        return instance;
    }

    public void loadConfig(InputStream in) throws IOException {
        try {
            mIds.load(in);
        } finally {
            in.close();
        }
    }

    public String getAchievementId(String id) {
        return mIds.getProperty("achievement." + id, id);
    }

    public String getLeaderboardId(String id) {
        return mIds.getProperty("leaderboard." + id, id);
    }
}
