package life.lifeos.feature.telegramadmin.model

/** Load state of a read: in progress, ready with a value, or failed. */
sealed interface Loaded<out T> {
    data object Loading : Loaded<Nothing>

    data class Ready<T>(val value: T) : Loaded<T>

    data class Failed(val text: String, val mayRetry: Boolean, val offline: Boolean = false) :
        Loaded<Nothing>

    companion object {
        /**
         * One-to-one mapping: failure text and the retry and offline flags carry over unchanged.
         */
        fun <T> of(outcome: Outcome<T>): Loaded<T> = when (outcome) {
            is Outcome.Done -> Ready(outcome.value)
            is Outcome.Failed -> Failed(outcome.text, outcome.mayRetry, outcome.offline)
        }
    }
}
