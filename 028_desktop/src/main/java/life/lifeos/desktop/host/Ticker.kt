package life.lifeos.desktop.host

/** Runs [action] every [periodMillis]; closing the returned handle stops it. */
interface Ticker {
    fun every(periodMillis: Long, action: () -> Unit): AutoCloseable
}
