/*
 * Contour plus client identity; route memory defaults to None, remembering nothing.
 */
package life.lifeos.core.network

class NetworkSetup(
	val contour: Contour,
	val identity: ClientIdentity,
	val memory: NetworkRouteMemory = NetworkRouteMemory.None,
)
