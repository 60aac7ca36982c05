/*
 * Decodes strings through of and encodes each value as its raw.
 */
package life.lifeos.core.contracts

object PushConversationSourceSerializer : OpenEnumSerializer<PushConversationSource>(
    serialName = "PushConversationSource",
    decode = PushConversationSource::of,
    rawOf = { it.raw },
)
