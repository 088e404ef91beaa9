/* Stand-in for the host platform: loggers that write to stderr; "{}" in a message takes the next arg,
   a last Throwable arg is printed with its stack. */
package kd.bos.logging;

public class LogFactory {

    /**
     * Each call makes a new logger that prints every level to stderr under the class's simple
     * name, so nothing is filtered or configured; the platform's loggers write through its own
     * logging setup.
     */
    public static Log getLog(Class<?> type) {
        String name = type.getSimpleName();
        return new Log() {
            public void info(String message, Object... args) {
                write("INFO", message, args);
            }

            public void warn(String message, Object... args) {
                write("WARN", message, args);
            }

            public void error(String message, Object... args) {
                write("ERROR", message, args);
            }

            private void write(String level, String message, Object[] args) {
                StringBuilder sb = new StringBuilder(String.valueOf(message));
                Throwable thrown = null;
                for (Object arg : args) {
                    int at = sb.indexOf("{}");
                    if (at >= 0) {
                        sb.replace(at, at + 2, String.valueOf(arg));
                    } else if (arg instanceof Throwable) {
                        thrown = (Throwable) arg;
                    } else {
                        sb.append(' ').append(arg);
                    }
                }
                System.err.println("[" + level + "] " + name + ": " + sb);
                if (thrown != null) {
                    thrown.printStackTrace();
                }
            }
        };
    }
}
