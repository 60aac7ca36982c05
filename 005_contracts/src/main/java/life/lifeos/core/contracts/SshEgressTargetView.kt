/*
 * Holds one SSH egress target as a serializable record, carrying its connection details, auth
 * method, known host keys, check state and revision.
 */
package life.lifeos.core.contracts

import kotlinx.serialization.EncodeDefault
import kotlinx.serialization.Serializable

@Serializable
data class SshEgressTargetView(
    val alias: kotlin.String,
    @Serializable(with = SshEgressTargetViewAuthMethodSerializer::class)
    val authMethod: SshEgressTargetViewAuthMethod,
    @EncodeDefault val authorizedKeysLine: kotlin.String? = null,
    val check: SshEgressTargetViewCheck,
    val command: kotlin.String,
    val enabled: kotlin.Boolean,
    val host: kotlin.String,
    val hostKeys: kotlin.collections.List<SshEgressTargetViewHostKeysItem>,
    val id: kotlin.String,
    val port: kotlin.Double,
    @EncodeDefault val publicKey: kotlin.String? = null,
    @EncodeDefault val reconcileCode: kotlin.String? = null,
    val remoteUser: kotlin.String,
    val revision: kotlin.String
)
