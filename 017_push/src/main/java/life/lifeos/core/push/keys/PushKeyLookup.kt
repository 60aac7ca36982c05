package life.lifeos.core.push.keys

/** What the key store found. */
sealed interface PushKeyLookup {
    data class Ready(val key: PushDeviceKey) : PushKeyLookup

    data object Absent : PushKeyLookup

    /**
     * Stored but unreadable: the issuer discards it and issues again.
     */
    data object Lost : PushKeyLookup

    data class Unavailable(val reason: String) : PushKeyLookup
}
