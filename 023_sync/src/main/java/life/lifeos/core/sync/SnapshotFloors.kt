package life.lifeos.core.sync

/**
 * Ticket floors that decide which names still admit a write: one floor for
 * every name, raised by [raiseAll], and one floor per name prefix, raised by
 * [raise]. A ticket is admitted only if it is at or above every floor that
 * applies to the name.
 */
internal class SnapshotFloors {
    var current: Long = 0L
        private set

    /** Floor that applies to every name. */
    private var everything: Long = 0L

    /** Issues the next ticket and makes it the floor for names starting with [prefix]. */
    fun raise(prefix: String) {
        // Incremented first, so the first ticket issued is 1.
        current += 1
        prefixes[prefix] = current
    }

    /** Floor per name prefix. */
    private val prefixes = HashMap<String, Long>()

    /** Issues the next ticket and makes it the floor for all names; per-prefix floors become redundant. */
    fun raiseAll() {
        current += 1
        everything = current
        // Every prefix floor is at most the previous ticket, so it is below the new all-names
        // floor, and dropping it changes no answer. E.g. raise("a") gives floor 1, then raiseAll
        // gives 2.
        prefixes.clear()
    }

    /** Whether a write for [name] carrying [ticket] is at or above every floor that applies to it. */
    fun admits(name: String, ticket: Long): Boolean =
        ticket >= everything &&
            prefixes.none { (prefix, floor) -> ticket < floor && name.startsWith(prefix) }
}
