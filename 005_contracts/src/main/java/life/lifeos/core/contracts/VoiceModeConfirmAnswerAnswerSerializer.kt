/*
 * Binds VoiceModeConfirmAnswerAnswer to OpenEnumSerializer, passing its serial name, the of lookup
 * and the raw accessor.
 */
package life.lifeos.core.contracts

public object VoiceModeConfirmAnswerAnswerSerializer :
    OpenEnumSerializer<VoiceModeConfirmAnswerAnswer>(
        "VoiceModeConfirmAnswerAnswer",
        VoiceModeConfirmAnswerAnswer::of,
        VoiceModeConfirmAnswerAnswer::raw,
    )
