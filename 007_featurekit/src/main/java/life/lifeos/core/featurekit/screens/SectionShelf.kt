package life.lifeos.core.featurekit.screens

/**
 * Wraps a screen's optional [ScreenSnapshot]: restores it once and writes content back to it
 * under a ticket.
 */
class SectionShelf<Value : Any>(private val snapshot: ScreenSnapshot<Value>?) {

    private var restored = false

    /** Reads the snapshot on the first call only; later calls, or no snapshot, give null. */
    suspend fun restore(): SavedScreen<Value>? {
        if (restored) return null
        // Set before reading, so a read that throws, or a second call while it is suspended, still
        // counts as the one restore and gets null.
        restored = true
        return snapshot?.read()
    }

    /** The snapshot's current ticket, or null without a snapshot. */
    fun ticket(): Long? = snapshot?.ticket()

    /** Writes [value] to the snapshot under [ticket]; does nothing without a ticket or snapshot. */
    suspend fun keep(value: Value, ticket: Long? = ticket()) {
        if (ticket != null) snapshot?.write(value, ticket)
    }

}
