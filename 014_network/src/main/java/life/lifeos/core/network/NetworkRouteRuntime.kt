/*
 * Holds a logger, a RouteDevice and an IO scope whose SupervisorJob keeps one failing coroutine
 * from cancelling others.
 */
package life.lifeos.core.network

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import life.lifeos.core.observability.Logger

internal class NetworkRouteRuntime(
	val logger: Logger,
	val scope: CoroutineScope = CoroutineScope(SupervisorJob() + Dispatchers.IO),
	val device: RouteDevice = RouteDevice(),
)
