/*
 * Lists the reasons a group call can fail, as held by GroupCallPhase.Failed.
 */
package life.lifeos.core.groupcalls

/**
 * Each case maps to its own distinct lowercase snake_case string in raw.
 */
enum class GroupCallFailure(val raw: String) {
    Microphone("microphone"),
    MicrophoneDenied("microphone_denied"),
    MicrophoneMissing("microphone_missing"),
    MicrophoneBusy("microphone_busy"),
    Busy("busy"),
    Unavailable("unavailable"),
    Ended("ended"),
    Network("network"),
    Connection("connection"),
    Failed("failed"),
    MediaUnavailable("media_unavailable"),
    RateLimited("rate_limited"),
}
