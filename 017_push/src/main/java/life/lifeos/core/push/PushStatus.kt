/*
 * Lists push states as a sealed interface: singleton objects for fixed states, and Failed, which
 * carries a reason string.
 */
package life.lifeos.core.push

sealed interface PushStatus {
    data object Enabled : PushStatus
    data object WaitingForToken : PushStatus
    data object WhileRunning : PushStatus
    data object Unconfigured : PushStatus
    data object Denied : PushStatus
    data object DisabledOnServer : PushStatus
    data object TurnedOff : PushStatus

    data class Failed(
        val reason: String,
    ) : PushStatus
}
