/*
 * Fetches a room's skill catalog and single skill details over HTTP GET. Chat context, command
 * receipts and command runs are passed on to a NativeCommandsApi sharing the same client.
 */
package life.lifeos.feature.skills

import life.lifeos.core.contracts.CreateNativeChatCommand
import life.lifeos.core.contracts.NativeChatCommandReceipt
import life.lifeos.core.contracts.NativeChatContext
import life.lifeos.core.contracts.NativeSkillCatalog
import life.lifeos.core.contracts.NativeSkillDetail
import life.lifeos.core.featurekit.commands.NativeCommandsApi
import life.lifeos.core.network.ApiClient
import life.lifeos.core.network.Endpoint

class SkillsApi(private val client: ApiClient) {
  val commands = NativeCommandsApi(client)

  /**
   * roomId and skillId are placed straight into the path.
   */
  suspend fun catalog(roomId: String): NativeSkillCatalog = client.send(
    Endpoint.get<NativeSkillCatalog>("/rooms/$roomId/skills"),
  )

  suspend fun detail(roomId: String, skillId: String): NativeSkillDetail = client.send(
    Endpoint.get<NativeSkillDetail>("/rooms/$roomId/skills/$skillId"),
  )

  suspend fun context(roomId: String): NativeChatContext = commands.context(roomId)

  /**
   * Returns null when no receipt is found for the given clientRequestId.
   */
  suspend fun receipt(roomId: String, clientRequestId: String): NativeChatCommandReceipt? =
    commands.receipt(roomId, clientRequestId)

  /**
   * Runs the command for the room and returns its receipt.
   */
  suspend fun run(roomId: String, command: CreateNativeChatCommand): NativeChatCommandReceipt =
    commands.run(roomId, command)
}
