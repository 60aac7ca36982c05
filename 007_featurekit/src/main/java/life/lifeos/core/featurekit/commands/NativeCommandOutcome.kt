/*
 * The three end states of a native command: saved with its result, refused with an error, or
 * unconfirmed with an error.
 */
package life.lifeos.core.featurekit.commands

import life.lifeos.core.contracts.NativeChatCommandResult
import life.lifeos.core.network.ApiError

sealed interface NativeCommandOutcome {
    data class Saved(val result: NativeChatCommandResult) : NativeCommandOutcome

    data class Refused(val error: ApiError) : NativeCommandOutcome

    data class Unconfirmed(val error: ApiError) : NativeCommandOutcome
}
