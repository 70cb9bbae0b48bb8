package com.eltenix.core.data.metrics.simple;

import com.eltenix.core.data.consts.EndSessionEvent;
import com.eltenix.core.data.consts.StartSessionEvent;

/**
 * One finished play session as reported to ElteNix: start and end (Unix seconds, with their
 * events) and the total gap of its resumes (seconds).
 */
public class GameSessionMetric {
    private final long startTime;
    private final StartSessionEvent startSessionEvent;
    private final long endTime;
    private final EndSessionEvent endSessionEvent;
    private final long delay;

    public GameSessionMetric(final long startTime, final StartSessionEvent startSessionEvent,
                             final long endTime, final EndSessionEvent endSessionEvent, final long delay) {
        this.startTime = startTime;
        this.startSessionEvent = startSessionEvent;
        this.endTime = endTime;
        this.endSessionEvent = endSessionEvent;
        this.delay = delay;
    }

    @Override
    public String toString() {
        return "GameSessionMetric{" +
                "startTime=" + startTime +
                ", startSessionEvent=" + startSessionEvent +
                ", endTime=" + endTime +
                ", endSessionEvent=" + endSessionEvent +
                ", delay=" + delay +
                '}';
    }
}
