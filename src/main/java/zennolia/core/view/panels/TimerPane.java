/*
 * Label that shows a seconds counter as mm:ss, in an enabled or disabled colour. Integer.MIN_VALUE
 * marks no time, and setCurrentTime writes text only for non-negative seconds. As a result,
 * setTime shows nothing until the next incrementTime or setCurrentTime, and only clear() puts up
 * --:--.
 */
package zennolia.core.view.panels;

import javafx.scene.control.Label;
import javafx.scene.paint.Color;
import javafx.scene.text.Font;

public class TimerPane extends Label {

    public static final String TIME_DISABLED_TEXT = "--:--";

    private static final int SECONDS_IN_MINUTE = 60;
    private static final String SEPARATOR = ":";
    private int m_timeSeconds;

    private final double m_height;
    private final double m_fontSize;
    private final Color m_disabledColor;
    private final Color m_enabledColor;

    public TimerPane(double height, double fontSize, Color disabledColor, Color enabledColor) {
        m_height = height;
        m_fontSize = fontSize;
        m_disabledColor = disabledColor;
        m_enabledColor = enabledColor;

        initialize();
    }

    private void initialize() {
        m_timeSeconds = Integer.MIN_VALUE;

        setFont(Font.font(m_fontSize));
        setPrefHeight(m_height);

        setCurrentTime();
    }

    public void setEnabled(boolean isEnabled) {
        if (isEnabled) {
            // Only the colour changes here; the time and the text stay as they were.
            setTextFill(m_enabledColor);
        } else {
            setTextFill(m_disabledColor);
            // This resets the counter but leaves the text; incrementing from here stays negative
            // and shows nothing.
            m_timeSeconds = Integer.MIN_VALUE;
        }
    }

    public void clear() {
        setText(TIME_DISABLED_TEXT);
    }

    public void setTime(int time){
        m_timeSeconds = time;
    }

    public void incrementTime(){
        ++m_timeSeconds;
        setCurrentTime();
    }

    public void setCurrentTime(){
        if (m_timeSeconds >= 0) {
            String secondsInteger = String.valueOf(m_timeSeconds % SECONDS_IN_MINUTE);
            // 0 + string concatenates to a leading zero, so 125 seconds shows 02:05. Minutes are
            // not capped, so 6000 seconds shows 100:00.
            String secondsToDisplay = secondsInteger.length() > 1 ? secondsInteger : 0 + secondsInteger;
            String minutesInteger = String.valueOf(m_timeSeconds / SECONDS_IN_MINUTE);
            String minutestToDisplay = minutesInteger.length() > 1 ? minutesInteger : 0 + minutesInteger;

            setText(minutestToDisplay + SEPARATOR + secondsToDisplay);
        }
    }
}
