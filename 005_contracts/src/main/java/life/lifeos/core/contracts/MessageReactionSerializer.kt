/*
 * Configures OpenEnumSerializer for MessageReaction with a serial name, MessageReaction.of and a
 * raw-value getter.
 */
package life.lifeos.core.contracts

object MessageReactionSerializer : OpenEnumSerializer<MessageReaction>(
    "MessageReaction",
    MessageReaction.Companion::of,
    { it.raw },
)
