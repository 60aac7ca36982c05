/*
 * Serializable value holding one author name under the key "authorName".
 */
package life.lifeos.core.contracts

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
public data class ForwardedOrigin(@SerialName("authorName") val authorName: String)
