package life.lifeos.core.featurekit

/** How a room is departed: left, deleted or archived. */
sealed interface Departure {

    /** The event name recorded when this departure fails. */
    val failureEvent: String

    data object Leave : Departure {
        override val failureEvent: String = "room_exit_failed"
    }

    data class Delete(val forEveryone: Boolean) : Departure {
        override val failureEvent: String = "room_delete_failed"
    }

    data object Archive : Departure {
        /**
         * Archive failures are recorded under the hide event name, not an archive name.
         */
        override val failureEvent: String = "room_hide_failed"
    }
}
