// Stand-in for Amazon GameCircle's Whispersync (not rebuilt): which copy wins a conflict.
package com.amazon.ags.constants.whispersync;

public enum ConflictStrategy {
    AUTO_RESOLVE_TO_CLOUD
}
