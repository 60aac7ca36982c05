/*
 * Serializable kotlinx request that pairs a client request id with an upload id.
 */
package life.lifeos.core.contracts

import kotlinx.serialization.Serializable

@Serializable
public data class CreateArtifactFromUpload(val clientRequestId: String, val uploadId: String)
