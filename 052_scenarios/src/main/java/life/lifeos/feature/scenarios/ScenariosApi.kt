/*
 * Wraps the agent and schedule HTTP calls: each method builds an Endpoint with a method, path,
 * optional body and decoder, sends it through the shared ApiClient, and unwraps the decoded
 * response. Schedule paths hang off the ScenarioSource's schedulesPath, with the job id and
 * sometimes a runs or action segment appended. Methods taking a ScenarioEntry read both the source
 * and the job id from it through jobPath. Only agents follows cursors; the other reads return a
 * single response.
 */
package life.lifeos.feature.scenarios

import life.lifeos.core.contracts.AgentList
import life.lifeos.core.contracts.AgentSummary
import life.lifeos.core.contracts.DeleteScheduleResponse
import life.lifeos.core.contracts.ListSchedulesResponse
import life.lifeos.core.contracts.RunScheduleRequest
import life.lifeos.core.contracts.ScheduleMutationResponse
import life.lifeos.core.contracts.ScheduleRunPage
import life.lifeos.core.contracts.ScheduleRunReceipt
import life.lifeos.core.contracts.ScheduleView
import life.lifeos.core.contracts.UpdateScheduleRequest
import life.lifeos.core.contracts.contractJson
import life.lifeos.core.network.ApiClient
import life.lifeos.core.network.Endpoint
import life.lifeos.core.network.HTTPMethod
import life.lifeos.core.network.RequestBody.EmptyObject
import life.lifeos.core.network.RequestBody.Json
import life.lifeos.core.network.URLQueryItem
import life.lifeos.feature.scenarios.rules.ScenarioEntry
import life.lifeos.feature.scenarios.rules.ScenarioSource
import life.lifeos.feature.scenarios.rules.ScheduleSwitch

/** The scenario RPCs over the API client. */
class ScenariosApi(private val client: ApiClient) {

    /** Every agent, paged to the end. */
    suspend fun agents(): List<AgentSummary> {
        val agents = ArrayList<AgentSummary>()
        // A null cursor means the first request carries no query, and the loop stops when a page
        // reports no nextCursor.
        var cursor: String? = null
        do {
            val query = cursor?.let { listOf(URLQueryItem("cursor", it)) } ?: emptyList()
            val page = client.send(
                Endpoint(
                    method = HTTPMethod.Get,
                    path = "/agents",
                    decoder = AgentList.serializer(),
                    query = query,
                ),
            )
            // Pages are appended in arrival order before the cursor advances, so the result keeps
            // the server's ordering.
            agents.addAll(page.agents)
            cursor = page.nextCursor
        } while (cursor != null)
        return agents
    }

    /**
     * One GET with no query; the list is taken out of the response wrapper without further paging.
     */
    suspend fun schedules(source: ScenarioSource): List<ScheduleView> =
        client.send(
            Endpoint(
                method = HTTPMethod.Get,
                path = source.schedulesPath,
                decoder = ListSchedulesResponse.serializer(),
                query = emptyList(),
            ),
        ).schedules

    /**
     * PATCH to schedulesPath/jobId with the request encoded by contractJson as UTF-8 bytes; the
     * updated schedule is unwrapped from the mutation response.
     */
    suspend fun update(source: ScenarioSource, jobId: String, request: UpdateScheduleRequest): ScheduleView =
        client.send(
            Endpoint(
                method = HTTPMethod.Patch,
                path = "${source.schedulesPath}/$jobId",
                body = Json(contractJson.encodeToString(UpdateScheduleRequest.serializer(), request).encodeToByteArray()),
                decoder = ScheduleMutationResponse.serializer(),
            ),
        ).schedule

    suspend fun run(source: ScenarioSource, jobId: String, request: RunScheduleRequest): ScheduleRunReceipt =
        client.send(
            Endpoint(
                method = HTTPMethod.Post,
                path = "${source.schedulesPath}/$jobId/runs",
                body = Json(contractJson.encodeToString(RunScheduleRequest.serializer(), request).encodeToByteArray()),
                decoder = ScheduleRunReceipt.serializer(),
            ),
        )

    /**
     * Reads the same runs path that run posts to and returns one decoded page; no cursor is sent.
     */
    suspend fun runs(source: ScenarioSource, jobId: String): ScheduleRunPage =
        client.send(
            Endpoint(
                method = HTTPMethod.Get,
                path = "${source.schedulesPath}/$jobId/runs",
                decoder = ScheduleRunPage.serializer(),
                query = emptyList(),
            ),
        )

    /**
     * The switch's rawValue becomes the last path segment after the job path, and an empty JSON
     * object is sent as the body.
     */
    suspend fun apply(change: ScheduleSwitch, entry: ScenarioEntry): ScheduleView = client.send(
        Endpoint(
            method = HTTPMethod.Post,
            path = "${jobPath(entry)}/${change.rawValue}",
            body = EmptyObject,
            decoder = ScheduleMutationResponse.serializer(),
        ),
    ).schedule

    /**
     * The decoded delete response is discarded, so callers get Unit once send returns.
     */
    suspend fun remove(entry: ScenarioEntry) {
        client.send(
            Endpoint(
                method = HTTPMethod.Delete,
                path = jobPath(entry),
                decoder = DeleteScheduleResponse.serializer(),
            ),
        )
    }

    /**
     * Shared by apply and remove so both address the same job URL.
     */
    private fun jobPath(entry: ScenarioEntry): String =
        "${entry.source.schedulesPath}/${entry.schedule.jobId}"
}
