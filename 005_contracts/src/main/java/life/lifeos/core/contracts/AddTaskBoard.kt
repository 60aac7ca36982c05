/*
 * Serializable value holding account, client request and instance identifiers, plus a native
 * reference and a source scope.
 */
package life.lifeos.core.contracts

import kotlinx.serialization.Serializable

@Serializable
data class AddTaskBoard(
    val accountId: String,
    val clientRequestId: String,
    val instanceId: String,
    val native: TaskNativeRef,
    val scope: TaskSourceScope,
)
