/*
 * Logging contract with four severity levels, plus an error variant taking a Throwable.
 */
package zennolia.core.base;

public interface Logger {
    public void debug (String message);
    public void info (String message);
    public void warning (String message);
    public void error (String message);
    public void error (Throwable throwable, String message);
}
