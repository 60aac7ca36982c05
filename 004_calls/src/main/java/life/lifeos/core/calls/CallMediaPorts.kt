package life.lifeos.core.calls

/**
 * Deferred factories for the call's media engine and, optionally, a relay session.
 */
class CallMediaPorts(
    val makeEngine: () -> CallMediaEngine,
    val makeRelay: (() -> RelayMediaSession)? = null,
)
