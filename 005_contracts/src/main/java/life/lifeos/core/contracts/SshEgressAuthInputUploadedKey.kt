/*
 * Uploaded-key SSH egress authentication variant, carrying the private key text.
 */
package life.lifeos.core.contracts

import kotlinx.serialization.Serializable

@Serializable
public data class SshEgressAuthInputUploadedKey(val privateKey: String) : SshEgressAuthInput
