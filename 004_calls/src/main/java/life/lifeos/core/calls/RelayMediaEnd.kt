package life.lifeos.core.calls

/** Why a relayed media session ended; [raw] is its string form. */
enum class RelayMediaEnd(val raw: String) {
    /**
     * Renaming a constant leaves raw unchanged; raw is the string form.
     */
    Replaced("replaced"),
    Removed("removed"),
    Closed("closed"),
    Network("network"),
}
