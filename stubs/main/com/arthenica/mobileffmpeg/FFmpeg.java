// Stand-in for mobile-ffmpeg 4.4's com.arthenica.mobileffmpeg.FFmpeg: runs Debian's ffmpeg
// program with the same arguments, hands each output line (stderr included) to the log callback
// and returns ffmpeg's exit code; RETURN_CODE_CANCEL (255) when cancel() ended the run.
package com.arthenica.mobileffmpeg;

import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicLong;

public class FFmpeg {
    private static final AtomicLong executionIdCounter = new AtomicLong(3000);
    private static final List<Execution> executions = new ArrayList<>();
    private static final ExecutorService executor = Executors.newCachedThreadPool(runnable -> {
        Thread thread = new Thread(runnable, "mobile-ffmpeg");
        thread.setDaemon(true);
        return thread;
    });

    /** One run; cancelled may be set before its process starts. */
    private static final class Execution {
        final long id;
        Process process;
        boolean cancelled;

        Execution(long id) {
            this.id = id;
        }
    }

    /** Runs ffmpeg with these arguments on the calling thread and returns its exit code. */
    public static int execute(String[] arguments) {
        return run(register(), arguments);
    }

    /**
     * Runs ffmpeg off the main thread; the callback hears the return code on the main thread.
     * Returns the execution id the callback is given.
     */
    public static long executeAsync(final String[] arguments, final ExecuteCallback executeCallback) {
        final Execution execution = register();
        final Handler mainHandler = new Handler(Looper.getMainLooper());
        executor.execute(() -> {
            final int returnCode = run(execution, arguments);
            if (executeCallback != null) {
                mainHandler.post(() -> executeCallback.apply(execution.id, returnCode));
            }
        });
        return execution.id;
    }

    /** Ends every run in progress (and any not yet started); each reports RETURN_CODE_CANCEL. */
    public static void cancel() {
        synchronized (executions) {
            for (Execution execution : executions) {
                execution.cancelled = true;
                if (execution.process != null) {
                    execution.process.destroy();
                }
            }
        }
    }

    private static Execution register() {
        Execution execution = new Execution(executionIdCounter.incrementAndGet());
        synchronized (executions) {
            executions.add(execution);
        }
        return execution;
    }

    private static int run(Execution execution, String[] arguments) {
        List<String> command = new ArrayList<>();
        command.add("ffmpeg");
        command.addAll(Arrays.asList(arguments));
        try {
            Process process;
            synchronized (executions) {
                if (execution.cancelled) {
                    return Config.RETURN_CODE_CANCEL;
                }
                try {
                    process = new ProcessBuilder(command).redirectErrorStream(true).start();
                } catch (IOException e) {
                    log("ffmpeg could not run: " + e);
                    return 1;
                }
                execution.process = process;
            }
            try {
                // Nothing is typed in: without -y an existing output fails instead of waiting for y/N.
                process.getOutputStream().close();
                readLines(new BufferedReader(new InputStreamReader(process.getInputStream())));
            } catch (IOException e) {
                // The output closes under the reader when cancel() ends the process.
            }
            int exitCode;
            try {
                exitCode = process.waitFor();
            } catch (InterruptedException e) {
                process.destroy();
                Thread.currentThread().interrupt();
                return Config.RETURN_CODE_CANCEL;
            }
            synchronized (executions) {
                return execution.cancelled ? Config.RETURN_CODE_CANCEL : exitCode;
            }
        } finally {
            synchronized (executions) {
                executions.remove(execution);
            }
        }
    }

    /** ffmpeg ends its progress lines with '\r', so both '\r' and '\n' end a line. */
    private static void readLines(Reader reader) throws IOException {
        StringBuilder line = new StringBuilder();
        int c;
        while ((c = reader.read()) != -1) {
            if (c == '\n' || c == '\r') {
                if (line.length() > 0) {
                    log(line.toString());
                    line.setLength(0);
                }
            } else {
                line.append((char) c);
            }
        }
        if (line.length() > 0) {
            log(line.toString());
        }
    }

    private static void log(String text) {
        LogCallback callback = Config.logCallback;
        if (callback != null) {
            callback.apply(new LogMessage(text));
        } else {
            Log.i("mobile-ffmpeg", text);
        }
    }
}
