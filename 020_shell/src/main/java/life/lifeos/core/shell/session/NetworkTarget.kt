/*
 * Receives network events; unconfirmed() does nothing unless overridden.
 */
package life.lifeos.core.shell.session

interface NetworkTarget {
    suspend fun available()
    fun lost()
    fun unconfirmed() = Unit
}
