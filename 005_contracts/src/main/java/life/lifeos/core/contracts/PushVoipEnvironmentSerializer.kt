/*
 * Serializes PushVoipEnvironment through OpenEnumSerializer, decoding with of and encoding with
 * raw.
 */
package life.lifeos.core.contracts

public object PushVoipEnvironmentSerializer :
    OpenEnumSerializer<PushVoipEnvironment>(
        "PushVoipEnvironment", PushVoipEnvironment::of, { it.raw }
    )
