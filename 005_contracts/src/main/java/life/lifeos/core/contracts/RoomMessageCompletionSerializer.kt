/*
 * Serializes completions with OpenEnumSerializer, passing of for strings to values and raw for
 * values back to strings.
 */
package life.lifeos.core.contracts

internal object RoomMessageCompletionSerializer :
    OpenEnumSerializer<RoomMessageCompletion>(
        "RoomMessageCompletion",
        RoomMessageCompletion::of,
        { it.raw },
    )
