/*
 * Registers network callbacks; the three-callback overload ignores unconfirmed unless overridden.
 */
package life.lifeos.core.shell.session

interface NetworkRegistry {
    fun register(available: () -> Unit, lost: () -> Unit)
    fun register(available: () -> Unit, lost: () -> Unit, unconfirmed: () -> Unit) = register(available, lost)
    fun unregister()
    fun networkPresent(): Boolean
}
