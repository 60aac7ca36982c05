/*
 * Converts chat values through of and raw; "direct" gives Direct, anything unlisted gives Unknown.
 */
package life.lifeos.core.contracts

object PushDecryptedPayloadChatSerializer : OpenEnumSerializer<PushDecryptedPayloadChat>(
    "PushDecryptedPayloadChat",
    PushDecryptedPayloadChat.Companion::of,
    { it.raw },
)
