/*
 * A UiAction variant carrying one url string, serialized under the JSON key "url".
 */
package life.lifeos.core.contracts

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
data class UiActionOpenUrl(@SerialName("url") val url: String) : UiAction
