package com.jalrenor.pdn.tracker.client.model;

import lombok.AllArgsConstructor;
import lombok.Getter;
import lombok.ToString;

/**
 * The outcome of one tracker call: its status, and the parsed entity when there is one.
 */
@Getter
@AllArgsConstructor
@ToString
public class PDNTrackerResponse<T> {

    private final int statusCode;

    private final String message;

    /**
     * True when the request was actually sent to the tracker.
     */
    private final boolean requestSent;

    private final T entity;

    public PDNTrackerResponse(int statusCode, boolean requestSent) {
        this(statusCode, null, requestSent, null);
    }
}
