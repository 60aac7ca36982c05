/*
 * Sends setting reads and decisions for one room artifact over the ApiClient. Both calls build
 * paths from the same base, and both decode the reply as a SettingArtifactView.
 */
package life.lifeos.feature.settingartifact

import life.lifeos.core.contracts.SettingArtifactView
import life.lifeos.core.contracts.SettingChoiceRequest
import life.lifeos.core.contracts.contractJson
import life.lifeos.core.network.ApiClient
import life.lifeos.core.network.Endpoint
import life.lifeos.core.network.HTTPMethod
import life.lifeos.core.network.RequestBody

/** The shipped [SettingDecisionApi] over the real [ApiClient]. */
class RemoteSettingDecisionApi(private val client: ApiClient) : SettingDecisionApi {
    override suspend fun view(roomId: String, artifactId: String): SettingArtifactView =
        client.send(
            Endpoint(HTTPMethod.Get, "${base(roomId, artifactId)}/setting", SettingArtifactView.serializer(), emptyList()),
        )

    /**
     * Posts the user's choice and returns the artifact view decoded from the reply.
     */
    override suspend fun decide(
        roomId: String,
        artifactId: String,
        request: SettingChoiceRequest,
    ): SettingArtifactView {
        // The request is encoded with the shared contractJson settings and sent as UTF-8 bytes.
        val body = RequestBody.Json(contractJson.encodeToString(SettingChoiceRequest.serializer(), request).encodeToByteArray())
        return client.send(
            Endpoint(
                HTTPMethod.Post,
                "${base(roomId, artifactId)}/setting-decision",
                SettingArtifactView.serializer(),
                body = body,
            ),
        )
    }

    /**
     * The ids are put in as they are. For example, room r1 and artifact a2 give
     * /rooms/r1/artifacts/a2.
     */
    private fun base(roomId: String, artifactId: String): String = "/rooms/$roomId/artifacts/$artifactId"
}
