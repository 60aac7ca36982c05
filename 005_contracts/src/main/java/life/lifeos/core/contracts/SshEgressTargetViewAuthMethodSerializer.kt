/*
 * Gives OpenEnumSerializer the `of` decoder, which maps unrecognized strings to Unknown, and `raw`
 * as encoder.
 */
package life.lifeos.core.contracts

object SshEgressTargetViewAuthMethodSerializer : OpenEnumSerializer<SshEgressTargetViewAuthMethod>(
    "SshEgressTargetViewAuthMethod",
    SshEgressTargetViewAuthMethod.Companion::of,
    { it.raw },
)
