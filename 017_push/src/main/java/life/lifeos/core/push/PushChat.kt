package life.lifeos.core.push

/**
 * The kind of chat a push setting applies to: DM or group.
 */
enum class PushChat(val rawValue: String) {
    Direct("direct"),
    Group("group"),
    ;

    companion object {
        /**
         * Exact, case-sensitive match; any other string gives null rather than a default.
         */
        fun of(rawValue: String): PushChat? = entries.firstOrNull { it.rawValue == rawValue }
    }
}
