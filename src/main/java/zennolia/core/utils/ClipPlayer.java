/*
 * Loads audio from a URL into a Clip once, in the constructor, then plays it once, a given number
 * of extra times or endlessly, and can stop it. If loading fails, only a message is printed. The
 * clip may then be null, which every play and stop method tolerates.
 */
package zennolia.core.utils;

import java.io.IOException;
import java.net.URL;

import javax.sound.sampled.AudioInputStream;
import javax.sound.sampled.AudioSystem;
import javax.sound.sampled.Clip;
import javax.sound.sampled.LineUnavailableException;
import javax.sound.sampled.UnsupportedAudioFileException;

public class ClipPlayer
{
    private URL m_url;

    Clip m_clip;

    public ClipPlayer(URL url)
    {
        m_url = url;

        try
        {
            AudioInputStream audioIn = AudioSystem.getAudioInputStream(m_url);
            m_clip = AudioSystem.getClip();
            m_clip.open(audioIn);
        }
        catch (UnsupportedAudioFileException | IOException |
                LineUnavailableException | IllegalArgumentException e)
        {
            // Loading errors are printed, not thrown, so construction always succeeds.
            System.err.println("Cannot play audio of start of the stream");
        }
    }

    public void playOnce()
    {
        try
        {
            // A null clip throws NullPointerException here, which the catch prints. A clip that
            // played to its end is rewound, so each call plays it from the start.
            m_clip.setFramePosition(0);
            m_clip.start();
        }
        catch (IllegalArgumentException | NullPointerException e)
        {
            System.err.println("Cannot play audio of start of the stream");
        }
    }


    public void playNumberTimes(int numberOfTimes)
    {
        if (m_clip != null)
        {
            // Clip.loop goes back to the start count times from the current frame, so a count of 2
            // gives three passes; a null clip is skipped silently.
            m_clip.loop(numberOfTimes);
        }
    }

    public void playInLoop()
    {
        // LOOP_CONTINUOUSLY keeps repeating until stop is called.
        playNumberTimes(Clip.LOOP_CONTINUOUSLY);
    }

    public void stop()
    {
        if (m_clip != null)
        {
            m_clip.stop();
        }
    }
}
