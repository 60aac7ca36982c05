/*
 * Builds the awaited-input kind's serializer from `of` and each kind's `raw` token.
 */
package life.lifeos.core.contracts

object VoiceModeAwaitedInputKindSerializer : OpenEnumSerializer<VoiceModeAwaitedInputKind>(
    "VoiceModeAwaitedInputKind",
    VoiceModeAwaitedInputKind::of,
    { it.raw },
)
