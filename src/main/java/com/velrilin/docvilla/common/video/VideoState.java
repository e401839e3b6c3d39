/*
 * Lifecycle states of a video call; release sets signaling to CLOSED.
 */
package com.velrilin.docvilla.common.video;

public enum VideoState {
    STARTED,
    ACTIVE,
    CLOSED
}
