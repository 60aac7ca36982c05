/*
 * Serializable command input holding a client request id and the revision the caller expects, both
 * required strings.
 */
package life.lifeos.core.contracts

import kotlinx.serialization.Serializable

@Serializable
data class BrowserEgressDeviceCommandInput(val clientRequestId:String, val expectedRevision:String)
