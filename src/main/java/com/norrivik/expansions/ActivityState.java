package com.norrivik.expansions;

/**
 * The host activity's life states that ExpansionsManager passes on to the expansions.
 */
public enum ActivityState {
    CREATE, START, RESUME, PAUSE, STOP, DESTROY
}
