package zennolia.core.jni;

import java.io.File;
import java.io.FileFilter;
import java.nio.ByteBuffer;
import java.util.Arrays;
import java.util.Comparator;

import zennolia.core.view.listeners.StreamingListener;

/**
 * Wrapper for the RSL DLLs.
 */
public class RSLJNIWrapper {
    /**
     * Relative path, so it resolves against the process working directory.
     */
    private static final String RSL_DESKTOP_PATH = "Dependencies/RSLDesktopSDK/";
    private static String LATEST_VERSION = "";

    static {
        // Must run before loadLibrary, which takes the chosen name without its extension.
        LATEST_VERSION = getLatestDLLFilename();
        System.loadLibrary(RSL_DESKTOP_PATH + LATEST_VERSION);
    }

    private volatile StreamingListener m_videoStreamingListener;

    public static native boolean nativeInit(int workerID);
    private native boolean nativeInitVideoStream(int workerID);
    private native boolean nativeStartStream(int workerID, String uri, String streamingPublisherName, String streamingPublisherPassword);
    private native boolean nativeStopStream(int workerID);

    public void setVideoStreamingListener(StreamingListener videoStreamingListener) {
        m_videoStreamingListener = videoStreamingListener;
    }

    public boolean startRSLStream(final int workerID, String uri, String streamingPublisherName, String streamingPublisherPassword) {
        return nativeStartStream(workerID, uri, streamingPublisherName, streamingPublisherPassword);
    }

    public boolean stopRSLStream(int workerID) {
        return nativeStopStream(workerID);
    }

    public boolean initStream(int workerID) {
        return nativeInitVideoStream(workerID);
    }

    /**
     * JNI callback called by native code whenever a video picture is available.
     * @param byteBuffer    the native video picture
     * @param width         video width
     * @param height        video height
     * @return              true if everything okay, false otherwise
     */
    public boolean onVideoPicture(ByteBuffer byteBuffer, int width, int height) {
        // The field is volatile because native code calls this method on its own thread.
        if (m_videoStreamingListener != null) {
            return m_videoStreamingListener.onVideoPicture(byteBuffer, width, height);
        }
        // With no listener the frame is dropped but still reported as handled.
        return true;
    }

    private static String getLatestDLLFilename() {

        // Create a FileFilter
        FileFilter filter = new FileFilter() {
            public boolean accept(File pathname)
            {
                // Regex, so the dot matches any character; "RSLDesktop.dll" itself matches as
                // well.
                return pathname.getName().matches("RSLDesktop(.*).dll");
            }
        };

        // listFiles returns null if the folder is missing, so the sort would throw and class
        // loading would fail.
        File[] filesList = new File(RSL_DESKTOP_PATH).listFiles(filter);

        Arrays.sort(filesList, new Comparator<File>() {
            public int compare(final File file1, final File file2)
            {
                // Longer version numbers sort later, so "RSLDesktop9.dll" sorts before "RSLDesktop10.dll".
                int lengthDifference = file1.getName().replaceAll("\\D", "").length() - file2.getName().replaceAll("\\D", "").length();
                return lengthDifference != 0 ? lengthDifference : file1.compareTo(file2);
            }
         });

        // An empty folder gives an index of -1 and throws here.
        String lastFileName = filesList[filesList.length-1].getName();

        // Prefer the previous file over the unversioned RSLDesktop.dll when there is one
        if (lastFileName.equals("RSLDesktop.dll") && filesList.length > 1) {
            lastFileName = filesList[filesList.length-2].getName();
        }

        // Strips ".dll"; for example "RSLDesktop2.dll" becomes "RSLDesktop2".
        return lastFileName.substring(0, lastFileName.length() - 4);
    }

    public static String getLatestDLL() {
        return LATEST_VERSION;
    }
}
