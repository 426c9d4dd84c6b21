package caldanor.storysaver.apputils.ffmpeg;

import java.io.IOException;
import java.io.InputStream;

/**
 * Runs the ffmpeg binary at the given path on a saved video. mergemusicvideo names the video; run
 * writes its streams, copied unchanged, into "name_merged.mp4" beside it and waits for the binary.
 */
public class FfmpegJob implements Runnable {
    private final String ffmpegPath;
    private String inputPath;

    public FfmpegJob(String ffmpegPath) {
        this.ffmpegPath = ffmpegPath;
    }

    public FfmpegJob mergemusicvideo(String inputPath) {
        this.inputPath = inputPath;
        return this;
    }

    @Override
    public void run() {
        String output = inputPath.replaceAll("\\.mp4$", "") + "_merged.mp4";
        try {
            Process process = new ProcessBuilder(ffmpegPath, "-y", "-i", inputPath, "-c", "copy", output)
                    .redirectErrorStream(true).start();
            InputStream log = process.getInputStream();
            while (log.read() != -1) {
                // the binary's messages are read so that it never blocks on a full pipe
            }
            process.waitFor();
        } catch (IOException | InterruptedException e) {
            e.printStackTrace();
        }
    }
}
