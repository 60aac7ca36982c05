/*
 * Serializes PushVoipCallKind through OpenEnumSerializer, decoding with of and encoding with raw.
 */
package life.lifeos.core.contracts

public object PushVoipCallKindSerializer :
    OpenEnumSerializer<PushVoipCallKind>(
        "PushVoipCallKind", PushVoipCallKind::of, { it.raw }
    )
