// Stand-in for Amazon GameCircle's leaderboards (not rebuilt): with no service every score
// answers SERVICE_NOT_READY and the overlays show nothing.
package com.amazon.ags.api.leaderboards;

import com.amazon.ags.api.AGResponseHandle;
import com.amazon.ags.api.ErrorCode;

public class LeaderboardsClient {
    public AGResponseHandle<SubmitScoreResponse> submitScore(String leaderboardId, long score, Object... userData) {
        return new AGResponseHandle<SubmitScoreResponse>(new SubmitScoreResponse(leaderboardId, ErrorCode.SERVICE_NOT_READY));
    }

    public void showLeaderboardsOverlay() {
    }

    public void showLeaderboardOverlay(String leaderboardId) {
    }
}
