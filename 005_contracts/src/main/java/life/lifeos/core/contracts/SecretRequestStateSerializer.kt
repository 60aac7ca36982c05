/*
 * Maps SecretRequestState to its raw string and back via of.
 */
package life.lifeos.core.contracts

object SecretRequestStateSerializer : OpenEnumSerializer<SecretRequestState>(
    serialName = "SecretRequestState",
    decode = SecretRequestState::of,
    rawOf = SecretRequestState::raw,
)
