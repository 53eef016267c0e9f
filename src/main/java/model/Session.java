/*
 * Holds one play session: when it happened and how many hits and faults it scored, set only
 * through the constructor and exposed without setters.
 */
package model;

import java.time.LocalDateTime;

public class Session {
    private LocalDateTime timeStamp;
    private int hits;
    private int faults;

    public Session(LocalDateTime timeStamp, int hits, int faults) {
        this.timeStamp = timeStamp;
        this.hits = hits;
        this.faults = faults;
    }

    public LocalDateTime getTimeStamp() {
        return timeStamp;
    }

    public int getHits() {
        return hits;
    }

    public int getFaults() {
        return faults;
    }
}
