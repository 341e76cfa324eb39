/*
 * Detects another running instance by trying an exclusive lock on a per-app file in the user's
 * home directory. If another process holds the lock, the app is reported active. Otherwise this
 * process keeps the lock until the JVM shuts down. showWarning shows a Swing warning dialog.
 */
package zennolia.core.lock;

import java.io.File;
import java.io.RandomAccessFile;
import java.nio.channels.FileChannel;
import java.nio.channels.FileLock;

import javax.swing.JOptionPane;

/**
 * Used to check if other active instances of this process are active.
 */
public class JustOneLock
{
    private String m_appName;
    FileLock m_lock;
    FileChannel m_channel;

    public JustOneLock (String appName)
    {
        m_appName=appName;
    }

    public boolean isAppActive () throws Exception
    {
        File file = new File(System.getProperty("user.home"),
                m_appName + ".tmp");
        m_channel = new RandomAccessFile(file, "rw").getChannel();

        // tryLock returns null at once, without blocking, when another process holds the lock; the
        // channel is closed and true returned.
        m_lock = m_channel.tryLock();
        if (m_lock == null) {
            m_channel.close();
            return true;
        }

        // The lock and channel stay open while this process runs, so later instances find the lock
        // taken; the hook releases them on exit.
        Runtime.getRuntime().addShutdownHook (new Thread () {
            public void run () {
                try {
                    m_lock.release();
                    m_channel.close();
                }
                catch (Exception e) {
                    System.err.println (e);
                }
            }
        });

        return false;
    }

    public void showWarning (String message) {
        JOptionPane.showMessageDialog (null, message, "Multiple instances warning",
                JOptionPane.WARNING_MESSAGE);
    }
}
