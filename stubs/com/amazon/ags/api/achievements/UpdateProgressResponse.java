// Stand-in for Amazon GameCircle (not rebuilt): the answer to an achievement update.
package com.amazon.ags.api.achievements;

import com.amazon.ags.api.ErrorCode;

public class UpdateProgressResponse {
    private final String achievementId;
    private final ErrorCode error;

    public UpdateProgressResponse(String achievementId, ErrorCode error) {
        this.achievementId = achievementId;
        this.error = error;
    }

    public boolean isError() {
        return error != null;
    }

    @Override public String toString() {
        return "UpdateProgressResponse(" + achievementId + ", " + (error == null ? "ok" : error) + ")";
    }
}
