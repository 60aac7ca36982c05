/*
 * Turns a skills command and its JSON arguments into a command intent. It derives an event name, a
 * deduplication scope and a target id from them, and accepts a result only when the result matches
 * them.
 */
package life.lifeos.feature.skills

import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.jsonPrimitive

import life.lifeos.core.contracts.NativeChatCommandResult
import life.lifeos.core.contracts.NativeChatCommandResultSkillsEdit
import life.lifeos.core.contracts.NativeChatCommandResultSkillsInstall
import life.lifeos.core.contracts.NativeChatCommandResultSkillsProposalApprove
import life.lifeos.core.contracts.NativeChatCommandResultSkillsProposalReject
import life.lifeos.core.contracts.NativeChatCommandResultSkillsRemove
import life.lifeos.core.featurekit.commands.NativeCommandIntent

class SkillWriteIntent(
  roomId: String,
  commandId: String,
  arguments: JsonObject,
) : NativeCommandIntent(roomId, commandId, arguments) {
  /**
   * The keys are tried in order, so skillId wins over proposalId, and proposalId over identifier.
   * firstNotNullOf throws if none is present. jsonPrimitive throws if a present value is not a
   * primitive.
   */
  private val target = listOf("skillId", "proposalId", "identifier").firstNotNullOf {
    arguments[it]?.jsonPrimitive?.content
  }
  /**
   * For example, "skills.proposal.approve" becomes "skill_proposal_approve".
   */
  override val event = "skill_${commandId.removePrefix("skills.").replace('.', '_')}"
  /**
   * With room "r1" and target "p7", that event gives "skill-proposal-approve.r1.p7".
   */
  override val scope = "${event.replace('_', '-')}.$roomId.$target"
  /**
   * Holds the target only for commands starting with "skills.proposal.", and is null otherwise.
   */
  val proposalId: String?
    get() = target.takeIf { commandId.startsWith("skills.proposal.") }
  override val fields: Map<String, String> = mapOf("target" to target)

  /**
   * The result's type must match commandId, and its id must equal target. Null or any other type
   * is rejected.
   */
  override fun accepts(result: NativeChatCommandResult?) = when (result) {
    is NativeChatCommandResultSkillsEdit -> commandId == "skills.edit" && result.skillId == target
    is NativeChatCommandResultSkillsInstall ->
      commandId == "skills.install" && result.identifier == target
    is NativeChatCommandResultSkillsRemove -> commandId == "skills.remove" && result.skillId == target
    is NativeChatCommandResultSkillsProposalApprove ->
      commandId == "skills.proposal.approve" && result.proposalId == target
    is NativeChatCommandResultSkillsProposalReject ->
      commandId == "skills.proposal.reject" && result.proposalId == target
    else -> false
  }
}
