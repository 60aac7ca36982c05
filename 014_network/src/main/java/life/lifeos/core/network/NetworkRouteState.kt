package life.lifeos.core.network

/** Passive route state. */
data class NetworkRouteState(
	val selection: NetworkSelection? = null,
	val checking: Boolean = false,
	val failed: Boolean = false,
	val generation: Long = 0,
)
