/*
 * Turns nullable API errors into Boolean failure flags for a downstream collector.
 */
package life.lifeos.feature.conversation

import kotlinx.coroutines.flow.FlowCollector

import life.lifeos.core.network.ApiError

internal class ApiErrorFlagCollector(
    private val downstream: FlowCollector<Boolean>,
) : FlowCollector<ApiError?> {
    /**
     * Null becomes false, and any error becomes true.
     */
    override suspend fun emit(value: ApiError?) = downstream.emit(value != null)
}
