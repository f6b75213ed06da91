// Stand-in for Amazon GameCircle (not rebuilt): the answer to a submitted score.
package com.amazon.ags.api.leaderboards;

import com.amazon.ags.api.ErrorCode;

public class SubmitScoreResponse {
    private final String leaderboardId;
    private final ErrorCode error;

    public SubmitScoreResponse(String leaderboardId, ErrorCode error) {
        this.leaderboardId = leaderboardId;
        this.error = error;
    }

    public boolean isError() {
        return error != null;
    }

    @Override public String toString() {
        return "SubmitScoreResponse(" + leaderboardId + ", " + (error == null ? "ok" : error) + ")";
    }
}
