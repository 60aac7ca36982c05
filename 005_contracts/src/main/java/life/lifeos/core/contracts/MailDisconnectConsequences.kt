/*
 * Carries the details of disconnecting one mail account as a kotlinx-serializable record whose
 * property names match their JSON keys.
 */
package life.lifeos.core.contracts

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * All values, including expiresAt, are kept as unparsed strings.
 */
@Serializable
data class MailDisconnectConsequences(
	@SerialName("accountId")
	val accountId: String,
	@SerialName("address")
	val address: String,
	@SerialName("affectsOtherTenants")
	val affectsOtherTenants: Boolean,
	@SerialName("clientRequestId")
	val clientRequestId: String,
	@SerialName("confirmation")
	val confirmation: String,
	@SerialName("expiresAt")
	val expiresAt: String,
	@SerialName("services")
	val services: List<MailDisconnectConsequencesServicesItem>
)
