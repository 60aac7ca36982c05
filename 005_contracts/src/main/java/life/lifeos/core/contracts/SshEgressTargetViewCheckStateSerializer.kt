/*
 * Maps check states to and from their raw wire strings; any unmatched text becomes Unknown through
 * of.
 */
package life.lifeos.core.contracts

object SshEgressTargetViewCheckStateSerializer : OpenEnumSerializer<SshEgressTargetViewCheckState>(
    "SshEgressTargetViewCheckState",
    SshEgressTargetViewCheckState::of,
    { it.raw }
)
