/*
 * Serializable wrapper that holds MailLabel entries under the field name labels.
 */
package life.lifeos.core.contracts

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
data class MailLabelList(@SerialName("labels") val labels: List<MailLabel>)
