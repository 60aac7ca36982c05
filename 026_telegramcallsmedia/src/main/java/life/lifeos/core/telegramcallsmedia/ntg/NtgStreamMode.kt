package life.lifeos.core.telegramcallsmedia.ntg

/** Stream direction passed as the `mode` of [NtgNative.setStreamSources]. */
enum class NtgStreamMode(val raw: Int) {
    /**
     * Native code reads raw, not the ordinal, so these values must match the native mode
     * constants.
     */
    Capture(0),

    Playback(1),
}
