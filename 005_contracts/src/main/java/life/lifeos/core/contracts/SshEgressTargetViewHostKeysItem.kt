package life.lifeos.core.contracts

import kotlinx.serialization.Serializable

// Host key entry of an ssh egress target: key algorithm and its fingerprint.
@Serializable
data class SshEgressTargetViewHostKeysItem(
    val algorithm: String,
    val fingerprint: String
)
