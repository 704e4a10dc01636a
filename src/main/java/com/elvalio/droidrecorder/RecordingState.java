/*
 * Lifecycle states that both recorders set and report through getState.
 */
package com.elvalio.droidrecorder;

public enum RecordingState {
        Uninitialized,
        Initialized,
        Recording,
        Paused,
        Stopped;
    }
