package life.lifeos.core.calls

import life.lifeos.core.contracts.CurrentCall

/**
 * The answer to "what is the current call": either the server state is [Known], or the server
 * could not be reached and the current call is still unknown ([Unreachable]).
 */
sealed interface CurrentLookup {
    /** Server state is known. `null` means "no current call". */
    data class Known(val call: CurrentCall?) : CurrentLookup
    /** Could not reach the server: the current state is unknown. */
    data object Unreachable : CurrentLookup
}
