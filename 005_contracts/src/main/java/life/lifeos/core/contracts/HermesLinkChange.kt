/*
 * Serializable payload that wraps exactly one HermesLink as its only field.
 */
package life.lifeos.core.contracts

import kotlinx.serialization.Serializable

@Serializable
data class HermesLinkChange(val link: HermesLink)
