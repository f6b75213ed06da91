// Stand-in for Amazon GameCircle (not rebuilt): the error of a failed request.
package com.amazon.ags.api;

public enum ErrorCode {
    SERVICE_NOT_READY
}
