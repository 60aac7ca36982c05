/*
 * A serializable result that holds a single status field, encoded under the name status.
 */
package life.lifeos.core.contracts

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
public data class VoiceModeConfirmResult(@SerialName("status") val status: VoiceModeConfirmResultStatus)
