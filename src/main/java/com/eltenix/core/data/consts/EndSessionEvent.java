package com.eltenix.core.data.consts;

/**
 * How a session ended.
 */
public enum EndSessionEvent {
    Closed
}
