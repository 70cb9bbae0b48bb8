package com.eltenix.core.data.consts;

/**
 * How a session started.
 */
public enum StartSessionEvent {
    New
}
