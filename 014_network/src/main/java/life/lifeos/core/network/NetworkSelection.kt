/*
 * Chosen origin, optional detected country, and a fallback flag.
 */
package life.lifeos.core.network

data class NetworkSelection(
	val origin: String,
	val country: String?,
	val fallback: Boolean,
)
