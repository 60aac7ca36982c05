package life.lifeos.core.shell.session

/** Application work requested by lifecycle, idle, and connectivity events. */
interface ForegroundTarget {
    fun now(): Long
    fun shown(visible: Boolean)
    fun resetIdleConnections()
    suspend fun checkRealtime()
    suspend fun enterForeground()
    suspend fun enterBackground()
}
