/*
 * Maps SecretRequestField to its raw string and back via of.
 */
package life.lifeos.core.contracts

object SecretRequestFieldSerializer : OpenEnumSerializer<SecretRequestField>(
    serialName = "SecretRequestField",
    decode = SecretRequestField::of,
    rawOf = SecretRequestField::raw,
)
