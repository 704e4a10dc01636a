/*
 * Pairs a JNI AudioRecorder with its native handle. toString asks the native side for the session
 * id, so audioRecorder must be non-null.
 */
package com.elvalio.droidrecorder.dto;

import androidx.annotation.NonNull;

import com.elvalio.droidrecorder.AudioRecorder;

public class RecorderInfo {

    public AudioRecorder audioRecorder;
    public long pointer;

    public RecorderInfo(AudioRecorder audioRecorder, long pointer){

        this.audioRecorder = audioRecorder;
        this.pointer = pointer;
    }

    @Override
    @NonNull
    public String toString() {
        return "RecorderInfo{" +
                "audioRecorder=" + audioRecorder.getAudioSessionId(pointer) +
                ", pointer=" + pointer +
                '}';
    }
}
