/*
 * Common recorder contract: initialize, start, read, stop and release, plus state and session id
 * queries.
 */
package com.elvalio.droidrecorder;

public interface Recorder {

    void initializeRecorder();

    void startRecording();

    void stopRecording();

    int readAudioData(short[] inputBuffer, int offset, int internalBufferSize, int inputBufferSize);

    void releaseRecorder();

    RecordingState getState();

    int getAudioSessionId();
}
