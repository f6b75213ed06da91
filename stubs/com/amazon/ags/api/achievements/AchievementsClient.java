// Stand-in for Amazon GameCircle's achievements (not rebuilt): with no service every update
// answers SERVICE_NOT_READY and the overlay shows nothing.
package com.amazon.ags.api.achievements;

import com.amazon.ags.api.AGResponseHandle;
import com.amazon.ags.api.ErrorCode;

public class AchievementsClient {
    public AGResponseHandle<UpdateProgressResponse> updateProgress(String achievementId, float percentComplete, Object... userData) {
        return new AGResponseHandle<UpdateProgressResponse>(new UpdateProgressResponse(achievementId, ErrorCode.SERVICE_NOT_READY));
    }

    public void showAchievementsOverlay() {
    }
}
