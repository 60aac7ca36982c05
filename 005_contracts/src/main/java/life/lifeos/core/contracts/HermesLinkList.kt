/*
 * Serializable payload that wraps a list of HermesLink values as its only field.
 */
package life.lifeos.core.contracts

import kotlinx.serialization.Serializable

@Serializable
data class HermesLinkList(val links: List<HermesLink>)
