package life.lifeos.core.push.keys

/** What the issuer ensures. */
sealed interface PushKeyOutcome {
    data class Available(val key: PushDeviceKey) : PushKeyOutcome

    /**
     * The reason comes from store failures or generation exception class names.
     */
    data class Unavailable(val reason: String) : PushKeyOutcome
}
