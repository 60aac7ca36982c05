/*
 * Gives OpenEnumSerializer a name plus of and raw as decode and encode mappings.
 */
package life.lifeos.core.contracts

object NativeConversationSearchOutcomeSerializer :
    OpenEnumSerializer<NativeConversationSearchOutcome>(
        "NativeConversationSearchOutcome",
        NativeConversationSearchOutcome::of,
        { it.raw },
    )
