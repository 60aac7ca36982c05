/*
 * Wires VoiceModeConfirmResultStatus into OpenEnumSerializer, passing its serial name, the of
 * lookup and the raw accessor.
 */
package life.lifeos.core.contracts

public object VoiceModeConfirmResultStatusSerializer :
    OpenEnumSerializer<VoiceModeConfirmResultStatus>(
        "VoiceModeConfirmResultStatus",
        VoiceModeConfirmResultStatus::of,
        VoiceModeConfirmResultStatus::raw,
    )
