/*
 * Password-based SSH egress authentication variant, carrying the password string.
 */
package life.lifeos.core.contracts

import kotlinx.serialization.Serializable

@Serializable
public data class SshEgressAuthInputPassword(val password: String) : SshEgressAuthInput
