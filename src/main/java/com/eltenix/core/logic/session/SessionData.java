package com.eltenix.core.logic.session;

import com.eltenix.core.data.consts.EndSessionEvent;
import com.eltenix.core.data.consts.StartSessionEvent;
import com.eltenix.core.data.metrics.simple.GameSessionMetric;
import com.eltenix.core.utils.DeviceUtils;

import java.io.Serializable;

/**
 * Holds one play session: start and end time, levels, and the total gap added by resumes.
 * Serializable because SessionTracker keeps instances of it.
 */
public final class SessionData implements Serializable {
    private static final long serialVersionUID = 1L;
    private long startTime;
    private long endTime;
    private int startLevel;
    private int endLevel;
    private long delay;
    private StartSessionEvent startSessionEvent;
    private EndSessionEvent endSessionEvent;

    /**
     * Instance constructor
     *
     * @param level current level
     */
    public SessionData(final int level) {
        // Uses the same clock that SessionTracker compares against getEndTime() when deciding
        // whether to resume.
        startTime = DeviceUtils.getCurrentUnixTime();
        startLevel = level;
        startSessionEvent = StartSessionEvent.New;
        delay = 0;
    }

    /**
     * Set session end time and level
     *
     * @param level current level
     */
    public final void close(final int level) {
        // May run several times on one instance, once per nested end. Each call overwrites the end
        // values, so the last call wins.
        endTime = DeviceUtils.getCurrentUnixTime();
        endLevel = level;
        endSessionEvent = EndSessionEvent.Closed;
    }

    /**
     * @return session start time
     */
    public final long getStartTime() {
        return startTime;
    }

    /**
     * @return session end time
     */
    public final long getEndTime() {
        return endTime;
    }

    /**
     * @return session start level
     */
    public final int getStartLevel() {
        return startLevel;
    }

    /**
     * @return session end level
     */
    public final int getEndLevel() {
        return endLevel;
    }

    /**
     * Increment delay on some time (seconds)
     *
     * @param seconds time in seconds
     */
    public final void addDelay(final long seconds) {
        // Adds to the total, so a session resumed twice carries both gaps. For example, gaps of 3
        // and 4 give a delay of 7.
        delay += seconds;
    }

    /**
     * @return session metric with current session data, or null if the session has not been closed
     */
    public final GameSessionMetric createMetric() {
        // The levels are not part of the metric. The caller passes the end level separately.
        return endSessionEvent == null ? null : new GameSessionMetric(startTime, startSessionEvent, endTime, endSessionEvent, delay);
    }

    @Override
    public final String toString() {
        return "SessionData{" +
                "startTime=" + startTime +
                ", endTime=" + endTime +
                ", startLevel=" + startLevel +
                ", endLevel=" + endLevel +
                ", delay=" + delay +
                ", startSessionEvent=" + startSessionEvent +
                ", endSessionEvent=" + endSessionEvent +
                '}';
    }
}
