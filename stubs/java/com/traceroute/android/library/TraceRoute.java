/*
 * Stand-in for the traceroute library (com.traceroute.android), which no registry serves: runs the system's own
 * traceroute command with the given arguments and returns its exit code and output. The network check calls it.
 */
package com.traceroute.android.library;

import java.io.BufferedReader;
import java.io.InputStreamReader;

public final class TraceRoute {

    public static final class Result {
        public final int code;
        public final String message;

        Result(int code, String message) {
            this.code = code;
            this.message = message;
        }
    }

    private static final StringBuilder OUTPUT = new StringBuilder();

    private TraceRoute() {
    }

    public static synchronized void clearResult() {
        OUTPUT.setLength(0);
    }

    /** Runs the command (its name first), collecting standard output and error; the code is -1 if it can't start. */
    public static synchronized Result traceRoute(String... command) {
        try {
            Process process = new ProcessBuilder(command).redirectErrorStream(true).start();
            try (BufferedReader reader = new BufferedReader(new InputStreamReader(process.getInputStream()))) {
                String line;
                while ((line = reader.readLine()) != null) {
                    OUTPUT.append(line).append('\n');
                }
            }
            return new Result(process.waitFor(), OUTPUT.toString());
        } catch (Exception e) {
            OUTPUT.append(e.getMessage());
            return new Result(-1, OUTPUT.toString());
        }
    }
}
