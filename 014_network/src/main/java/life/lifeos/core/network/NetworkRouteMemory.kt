/*
 * Remembers one origin string; None recalls nothing and discards kept origins.
 */
package life.lifeos.core.network

/** Passive route cache. */
interface NetworkRouteMemory{
	fun recall(): String?
	fun keep(origin: String)
	object None: NetworkRouteMemory {
		override fun recall(): String? = null
		override fun keep(origin: String) {}
	}
}
