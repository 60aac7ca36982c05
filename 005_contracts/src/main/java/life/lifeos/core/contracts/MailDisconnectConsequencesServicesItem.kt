/*
 * Serializable record linking one service identifier to a mail account and its address.
 */
package life.lifeos.core.contracts

import kotlinx.serialization.Serializable

@Serializable
data class MailDisconnectConsequencesServicesItem(val accountId: String, val address: String, val serviceId: String)
