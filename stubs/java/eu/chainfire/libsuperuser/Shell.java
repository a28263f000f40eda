// Stand-in for libsuperuser's Shell, which no registry serves: the Builder opens an interactive
// shell process (su or sh), whose callbacks would run on the given handler, and close() ends it.
package eu.chainfire.libsuperuser;

import android.os.Handler;

import java.io.IOException;

public class Shell {

    public static class Builder {
        private String shell = "sh";
        private Handler handler;

        public Builder useSU() {
            shell = "su";
            return this;
        }

        public Builder useSH() {
            shell = "sh";
            return this;
        }

        public Builder setHandler(Handler handler) {
            this.handler = handler;
            return this;
        }

        public Interactive open() {
            return new Interactive(shell, handler);
        }
    }

    public static class Interactive {
        private Process process;
        private final Handler handler;

        Interactive(String shell, Handler handler) {
            this.handler = handler;
            try {
                process = new ProcessBuilder(shell).redirectErrorStream(true).start();
            } catch (IOException noShell) {
                process = null;
            }
        }

        public boolean isRunning() {
            return process != null && process.isAlive();
        }

        public synchronized void close() {
            if (process != null) {
                process.destroy();
                process = null;
            }
        }
    }
}
