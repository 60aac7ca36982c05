/*
 * Supplies OpenEnumSerializer with the serial name, SecretBlockCode.of and the raw accessor.
 */
package life.lifeos.core.contracts

object SecretBlockCodeSerializer : OpenEnumSerializer<SecretBlockCode>(
    "SecretBlockCode",
    SecretBlockCode.Companion::of,
    { it.raw },
)
