/*
 * Exercises the native recorder end to end against one shared PCM file. Each test first rewrites
 * or deletes that file, then builds a recorder and checks read counts, buffer contents, state
 * changes and cleanup. Because the file is shared, no test relies on what an earlier one left in
 * it. The last test skips the Recorder wrapper and calls AudioRecorder's pointer-based methods
 * directly.
 */
package com.elvalio.droidrecorder;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import com.elvalio.droidrecorder.dto.RecorderInfo;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.PrintStream;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.stream.Stream;

import org.junit.Test;

/**
 * The native recorder on libdroid-recorder, whose Oboe stand-in reads the PCM file named by
 * DROID_RECORDER_INPUT (set by the pom). Plain JUnit: the native library binds to one class loader.
 */
public class NativeRecorderTest {

    /**
     * If the variable is unset, getenv gives null and new File(null) throws NullPointerException,
     * so the whole class fails to load.
     */
    private static final File INPUT = new File(System.getenv("DROID_RECORDER_INPUT"));

    private static void writeInput(short... samples) throws IOException {
        // Two bytes per sample in little-endian order, so five samples make a ten-byte file; the
        // short view shares the byte buffer's array and order, so array() holds the samples.
        ByteBuffer bytes = ByteBuffer.allocate(samples.length * 2).order(ByteOrder.LITTLE_ENDIAN);
        bytes.asShortBuffer().put(samples);
        Files.write(INPUT.toPath(), bytes.array());
    }

    @Test
    public void recordsTheInputThroughTheDefaultBuilder() throws IOException {
        writeInput((short) 100, (short) -200, Short.MAX_VALUE, Short.MIN_VALUE, (short) 7);
        Recorder recorder = new RecorderBuilder().build();
        recorder.initializeRecorder();
        assertTrue(recorder.getAudioSessionId() > 0);
        recorder.startRecording();
        assertEquals(RecordingState.Recording, recorder.getState());

        short[] buffer = new short[6];
        // Three samples land at indexes 1 to 3: 100, -200 and Short.MAX_VALUE.
        assertEquals(3, recorder.readAudioData(buffer, 1, 3, 6));
        // Three are asked from index 4 but only two remain in the input, so the count is 2.
        assertEquals(2, recorder.readAudioData(buffer, 4, 3, 6));
        // With the input used up, a read returns 0 rather than an error.
        assertEquals(0, recorder.readAudioData(buffer, 0, 3, 6));
        // Index 0 was never written and keeps its default of zero.
        assertArrayEquals(new short[] {0, 100, -200, Short.MAX_VALUE, Short.MIN_VALUE, 7}, buffer);

        recorder.stopRecording();
        assertEquals(RecordingState.Stopped, recorder.getState());
        recorder.releaseRecorder();
        assertEquals(RecordingState.Uninitialized, recorder.getState());
        // A second release leaves the state unchanged and does not throw.
        recorder.releaseRecorder();
        assertEquals(RecordingState.Uninitialized, recorder.getState());
    }

    @Test
    public void readsPastTheBufferRaiseJavasBoundsError() throws IOException {
        writeInput(new short[4]);
        Recorder recorder = new RecorderBuilder().build();
        recorder.initializeRecorder();
        recorder.startRecording();
        // Offset 2 plus size 4 passes the end of a four-sample array, and the test expects Java's
        // own bounds exception.
        assertThrows(ArrayIndexOutOfBoundsException.class,
                () -> recorder.readAudioData(new short[4], 2, 4, 4));
        recorder.releaseRecorder();
    }

    @Test
    public void missingInputFailsWithoutCrashing() {
        // With no input file, stream setup fails, which the rest of the test relies on.
        INPUT.delete();
        ByteArrayOutputStream log = new ByteArrayOutputStream();
        PrintStream err = System.err;
        // Failures are logged to standard error, so it is captured here and restored in the
        // finally block even if an assertion fails.
        System.setErr(new PrintStream(log, true));
        try {
            Recorder recorder = new RecorderBuilder().build();
            recorder.initializeRecorder();
            assertEquals(RecordingState.Uninitialized, recorder.getState());
            assertEquals(0, recorder.getAudioSessionId());
            recorder.startRecording();
            assertEquals(RecordingState.Uninitialized, recorder.getState());
            // After the failed setup, a read gives a negative code instead of crashing.
            assertTrue(recorder.readAudioData(new short[4], 0, 4, 4) < 0);
            recorder.releaseRecorder();
        } finally {
            System.setErr(err);
        }
        assertTrue(log.toString().contains("Error initializing audio stream"));
    }

    @Test
    public void initializingAgainClosesTheEarlierStream() throws IOException {
        writeInput(new short[2]);
        Recorder recorder = new RecorderBuilder().build();
        recorder.initializeRecorder();
        recorder.initializeRecorder();
        recorder.releaseRecorder();
        // Linux lists this process's open descriptors under /proc/self/fd; none may still point at
        // the input, which shows that the second initialize closed the first stream and release
        // closed the second.
        try (Stream<Path> descriptors = Files.list(Paths.get("/proc/self/fd"))) {
            assertTrue(descriptors.noneMatch(fd -> {
                try {
                    return Files.isSameFile(fd, INPUT.toPath());
                } catch (IOException e) {
                    return false; // the listing's own descriptor is gone
                }
            }));
        }
    }

    @Test
    public void recorderInfoShowsTheLiveHandle() throws IOException {
        writeInput(new short[2]);
        AudioRecorder audioRecorder = new AudioRecorder();
        long pointer = audioRecorder.initializeRecorder();
        // A result of 0 means the stream opened on the freshly created pointer.
        assertEquals(0, audioRecorder.initializeAudioStream(pointer, 48000, 1, -1, 1));
        int sessionId = audioRecorder.getAudioSessionId(pointer);
        assertTrue(sessionId > 0);
        // RecorderInfo prints the session id in the audioRecorder slot, followed by the raw
        // pointer.
        assertEquals("RecorderInfo{audioRecorder=" + sessionId + ", pointer=" + pointer + "}",
                new RecorderInfo(audioRecorder, pointer).toString());
        assertTrue(audioRecorder.stringFromJNI().contains("droid-recorder"));
        // The pointer is freed by hand, since no Recorder owns it here.
        audioRecorder.cleanupRecorder(pointer);
    }
}
