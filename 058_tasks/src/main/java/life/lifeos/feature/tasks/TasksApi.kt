/*
 * Wraps ApiClient with one suspend method per tasks endpoint. Each method builds an Endpoint from
 * an HTTP method, a path, a decoder and an optional query or body, then hands it to client.send.
 * Board pages go to the fixed path "/tasks" with query items from BoardQuery, while task, proposal
 * and dismissal calls use paths under TaskScope.path. Nothing here catches errors, so any failure
 * from send reaches the caller.
 */
package life.lifeos.feature.tasks

import kotlin.text.encodeToByteArray
import kotlinx.serialization.builtins.nullable
import life.lifeos.core.contracts.CreateTaskProposal
import life.lifeos.core.contracts.ExecutionBoardPage
import life.lifeos.core.contracts.ExecutionOutcomeDismissal
import life.lifeos.core.contracts.RoomTask
import life.lifeos.core.contracts.TaskProposal
import life.lifeos.core.contracts.contractJson
import life.lifeos.core.network.ApiClient
import life.lifeos.core.network.Endpoint
import life.lifeos.core.network.HTTPMethod
import life.lifeos.core.network.RequestBody
import life.lifeos.core.network.URLQueryItem

/// The tasks wire surface: board pages, task and proposal reads/writes, and the outcome dismissal.
class TasksApi(
    private val client: ApiClient,
) {
    /// One board page; every lane is read through this method with its own status query.
    suspend fun page(query: BoardQuery): ExecutionBoardPage =
        client.send(
            Endpoint(
                method = HTTPMethod.Get,
                path = "/tasks",
                decoder = ExecutionBoardPage.serializer(),
                query = query.items,
            ),
        )

    /**
     * Reads the task at the scope path itself; for example, roomId r1 and executionId e1 give
     * /rooms/r1/tasks/e1.
     */
    suspend fun task(scope: TaskScope): RoomTask =
        client.send(Endpoint(method = HTTPMethod.Get, path = scope.path, decoder = RoomTask.serializer()))

    /// The proposal recorded for [clientRequestId], or `null` if there is none.
    suspend fun proposal(
        scope: TaskScope,
        clientRequestId: String,
    ): TaskProposal? =
        client.send(
            Endpoint(
                method = HTTPMethod.Get,
                path = "${scope.path}/proposals",
                decoder = TaskProposal.serializer().nullable,
                query = listOf(URLQueryItem(name = "clientRequestId", value = clientRequestId)),
            ),
        )

    /**
     * Posts to the same "/proposals" path that proposal() reads with GET. The input is encoded to
     * a string with the shared contractJson, turned into bytes and sent as a JSON body. The
     * decoder here is not nullable, unlike the one in proposal().
     */
    suspend fun propose(
        scope: TaskScope,
        input: CreateTaskProposal,
    ): TaskProposal =
        client.send(
            Endpoint(
                method = HTTPMethod.Post,
                path = "${scope.path}/proposals",
                decoder = TaskProposal.serializer(),
                body =
                    RequestBody.Json(
                        bytes = contractJson.encodeToString(CreateTaskProposal.serializer(), input).encodeToByteArray(),
                    ),
            ),
        )

    /**
     * The body is RequestBody.EmptyObject, so the request carries an empty JSON object rather than
     * no body. The response is decoded as ExecutionOutcomeDismissal.
     */
    suspend fun dismiss(scope: TaskScope): ExecutionOutcomeDismissal =
        client.send(
            Endpoint(
                method = HTTPMethod.Post,
                path = "${scope.path}/dismissal",
                decoder = ExecutionOutcomeDismissal.serializer(),
                body = RequestBody.EmptyObject,
            ),
        )
}
