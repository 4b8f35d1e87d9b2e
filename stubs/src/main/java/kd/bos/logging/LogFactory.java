/* Stand-in for the host platform: loggers writing to stderr (info and up; debug with -Dstandin.debug). */
package kd.bos.logging;

import java.time.LocalTime;

public class LogFactory {

    private static final boolean DEBUG = Boolean.getBoolean("standin.debug");
    /**
     * Read once when the class loads: with -Dstandin.quiet, every level except ERROR is dropped.
     * The platform's own loggers have no such switch.
     */
    private static final boolean QUIET = Boolean.getBoolean("standin.quiet");

    public static Log getLog(Class<?> type) {
        return new StderrLog(type.getSimpleName());
    }

    private static final class StderrLog implements Log {

        private final String name;

        StderrLog(String name) {
            this.name = name;
        }

        private void write(String level, String message, Object... args) {
            if (QUIET && !"ERROR".equals(level)) {
                return;
            }
            int count = args == null ? 0 : args.length;
            Throwable error = count > 0 && args[count - 1] instanceof Throwable ? (Throwable) args[count - 1] : null;
            StringBuilder sb = new StringBuilder();
            String text = String.valueOf(message);
            int from = 0;
            int used = 0;
            int at;
            while ((at = text.indexOf("{}", from)) >= 0 && used < (error == null ? count : count - 1)) {
                sb.append(text, from, at).append(args[used++]);
                from = at + 2;
            }
            sb.append(text.substring(from));
            synchronized (System.err) {
                System.err.println(LocalTime.now() + " " + level + " [" + name + "] " + sb);
                if (error != null) {
                    error.printStackTrace(System.err);
                }
            }
        }

        @Override
        public void debug(String message, Object... args) {
            if (DEBUG) {
                write("DEBUG", message, args);
            }
        }

        @Override
        public void info(String message, Object... args) {
            write("INFO", message, args);
        }

        @Override
        public void warn(String message, Object... args) {
            write("WARN", message, args);
        }

        @Override
        public void error(Throwable error) {
            write("ERROR", String.valueOf(error), error);
        }

        @Override
        public void error(String message, Object... args) {
            write("ERROR", message, args);
        }

        @Override
        public boolean isDebugEnabled() {
            return DEBUG;
        }

        @Override
        public boolean isInfoEnabled() {
            return true;
        }
    }
}
