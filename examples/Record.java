/*
 * Builds a mono 48000 Hz native recorder, drains it in chunks of 480 samples while keeping the
 * largest magnitude, then stops and releases it before reporting, so the recorder is always closed
 * even when a read has failed.
 */
import com.elvalio.droidrecorder.Recorder;
import com.elvalio.droidrecorder.RecorderBuilder;
import com.elvalio.droidrecorder.RecorderType;

/**
 * Records with the native recorder until its input ends, then prints how many samples it read and
 * their peak. Off a device, the input is the PCM file named by DROID_RECORDER_INPUT (see README).
 */
public class Record {

    public static void main(String[] args) {
        Recorder recorder = new RecorderBuilder()
                .setRecorderType(RecorderType.Native)
                .setSampleRate(48000)
                .setChannelCount(1)
                .build();
        recorder.initializeRecorder();
        recorder.startRecording();

        short[] buffer = new short[480];
        long samples = 0;
        int peak = 0;
        int read;
        // The loop ends on the first result that is not positive; a negative result is an error
        // code, and it stays in read for the check after release.
        while ((read = recorder.readAudioData(buffer, 0, buffer.length, buffer.length)) > 0) {
            for (int i = 0; i < read; i++) {
                // buffer[i] is widened to int before Math.abs, so a sample of -32768 counts as
                // 32768 instead of overflowing.
                peak = Math.max(peak, Math.abs(buffer[i]));
            }
            samples += read;
        }
        recorder.stopRecording();
        recorder.releaseRecorder();

        // read holds the last result, where zero means the input ran out and anything below zero
        // means a failure.
        if (read < 0) {
            System.out.println("Read failed with code " + read);
        }
        System.out.println("Read " + samples + " samples, peak " + peak);
    }
}
