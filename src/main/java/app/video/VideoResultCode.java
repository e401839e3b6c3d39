/*
 * Names the numeric scode values in video socket replies; getCode() returns the raw number that
 * handlers compare against.
 */
package app.video;

public enum VideoResultCode {

    SUCCESS(0),
    UNINITIALIZED(-1),
    GENERIC(1001),
    DEVICE_NOT_RECOGNIZED(1002),
    VIDEO_REGISTRATION_ERROR(1003),
    MUTE_UNAVAILABLE(1004),
    VIDEO_PAUSED(1005),
    OTHER_DEVICE_JOINED(1006),
    VIDEO_INITIATOR_REGISTERED(1007),
    VIDEO_SECOND_PEER_REGISTERED(1008),
    VIDEO_ENDED(1009);

    private final int code;

    VideoResultCode(int code) {
        this.code = code;
    }

    public int getCode() {
        return code;
    }
}
