package com.eltenix.core.logic.session;

import com.eltenix.core.logic.SDKClient;
import com.eltenix.core.utils.DeviceUtils;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Iterator;

/**
 * Counts nested start/end calls. A session is queued only when the outermost end arrives, and
 * queued sessions are reported on the next start.
 */
public class SessionTracker implements Serializable {
    private static final long serialVersionUID = 1L;
    public static final String TAG = SessionTracker.class.getSimpleName();
    private long installDate;
    private SessionData currentSession;
    private int nestingDepth = 0;
    private ArrayList<SessionData> pendingSessions = new ArrayList<>();

    /**
     * If the last queued session ended at most 10 units ago, it is reopened and the gap is added
     * to its delay. For example, if it ended at 100 and a start comes at 106, the same session
     * continues with delay +6.
     */
    public final void startSession(final int level) {
        // resume the last closed session if it ended no more than 10 time units ago
        if (pendingSessions.size() > 0) {
            SessionData lastSession = pendingSessions.get(pendingSessions.size() - 1);
            long delay = DeviceUtils.getCurrentUnixTime() - lastSession.getEndTime();
            if (delay <= 10) {
                pendingSessions.remove(pendingSessions.size() - 1);
                currentSession = lastSession;
                currentSession.addDelay(delay);
            }
        }
        // Still set during a nested start or after a resume. A new session is created only
        // otherwise.
        if (currentSession == null) {
            currentSession = new SessionData(level);
        }

        // The resumed session was already taken off the list, so only older sessions are reported
        // here. Each is sent with its own end level and then removed.
        for (Iterator<SessionData> it = pendingSessions.iterator(); it.hasNext(); ) {
            SessionData pendingSession = it.next();
            SDKClient.getInstance().addMetric(pendingSession.getEndLevel(), pendingSession.createMetric());
            it.remove();
        }
        nestingDepth++;
    }

    public final void endSession(final int level) {
        if (currentSession != null) {
            // Every end updates the session's end time and level. The session is queued only when
            // the depth returns to zero; an end after resetNestingDepth finds it there already.
            if (nestingDepth > 0)
                nestingDepth--;
            currentSession.close(level);
            if (nestingDepth == 0) {
                pendingSessions.add(currentSession);
                currentSession = null;
            }
        }
    }

    public final void resetNestingDepth() {
        // Leaves currentSession open and unqueued.
        nestingDepth = 0;
    }

    /**
     * Set the install date
     *
     * @param date date in Unix
     */
    public final void setInstallDate(final long date) {
        installDate = date;
    }

    /**
     * Get the install date
     *
     * @return date in Unix
     */
    public final long getInstallDate() {
        return installDate;
    }

    public final SessionData getCurrentSession() {
        return currentSession;
    }
}
