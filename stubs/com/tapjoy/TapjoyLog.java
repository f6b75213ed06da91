// Stand-in for the Tapjoy SDK's log switch (not rebuilt): the stand-in has nothing to log.
package com.tapjoy;

public class TapjoyLog {
    public static void enableLogging(boolean enable) {
    }
}
