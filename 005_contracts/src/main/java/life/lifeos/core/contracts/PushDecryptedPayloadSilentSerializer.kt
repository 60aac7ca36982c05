/*
 * Converts silent flags through of and raw; "1" gives V1, while "2" gives Unknown("2").
 */
package life.lifeos.core.contracts

object PushDecryptedPayloadSilentSerializer : OpenEnumSerializer<PushDecryptedPayloadSilent>(
    "PushDecryptedPayloadSilent",
    PushDecryptedPayloadSilent.Companion::of,
    { it.raw },
)
