/*
 * Reads and saves a room's agent prompt as a settings surface: the native prompt when the room's
 * purpose is Main, otherwise the prompt of the room's first agent member. Both read and write
 * first resolve that source from the room access, which read takes from rooms.fresh and write from
 * rooms.current. Agent reads store the agent's revision in a map owned by this instance, and saves
 * send it as previousRevision. Each save takes a client request key from rooms.keys for its intent
 * and settles that intent only after the update call returns.
 */
package life.lifeos.feature.roomdetails.artifact

import kotlinx.serialization.json.JsonElement

import life.lifeos.core.contracts.AgentDetail
import life.lifeos.core.contracts.RoomInfoPurpose
import life.lifeos.core.contracts.RoomMemberKind
import life.lifeos.core.contracts.UpdateAgentDocumentsInput
import life.lifeos.core.contracts.UpdateNativeAgentPrompt
import life.lifeos.core.designsystem.SettingLineText
import life.lifeos.core.designsystem.icons.IconName
import life.lifeos.core.featurekit.settings.SettingApplier
import life.lifeos.core.featurekit.settings.SettingCard
import life.lifeos.core.featurekit.settings.SettingHeadText
import life.lifeos.core.featurekit.settings.SettingLineSpec
import life.lifeos.core.featurekit.settings.SettingSurfaceOwner
import life.lifeos.core.featurekit.settings.settingRefusal
import life.lifeos.core.featurekit.settings.settingValues
import life.lifeos.core.featurekit.settings.word
import life.lifeos.core.navigation.RoomDetailsSection
import life.lifeos.core.navigation.Route
import life.lifeos.core.network.ApiError
import life.lifeos.core.strings.StringKeys
import life.lifeos.core.sync.AgentPromptRule
import life.lifeos.feature.roomdetails.rules.RoomAccess

/**
 * The room's agent prompt as a settings surface: the native prompt in the main
 * room, otherwise the prompt document of the room's agent.
 */
internal class ChatAgentSurface(private val rooms: RoomCards) : SettingSurfaceOwner {

    override val surface: String = "chat-agent"

    // The prompt settles through the agent's own write on the server.
    override val applier: SettingApplier = SettingApplier.Server

    // Last known revision per agent id.
    private val revisions = mutableMapOf<String, String>()

    override fun head(card: SettingCard): SettingHeadText = SettingHeadText(
        icon = IconName.BOT,
        title = card.localizer.text(StringKeys.nativeArtifactsSettingChatAgentTitle),
        place = rooms.place(card),
    )

    /**
     * Loading fresh room access makes a member change show up on the next read; the agent branch
     * also records the current revision for the next save.
     */
    override suspend fun read(card: SettingCard): Map<String, JsonElement> {
        val context = rooms.fresh(card)
        val prompt = when (val source = source(context)) {
            Source.Native -> rooms.agents.nativePrompt().text
            is Source.Agent -> agent(source.agentId).prompt
        }
        return settingValues(INSTRUCTION to prompt)
    }

    /**
     * One text field and one submit line bound to it; a missing or non-text instruction value is
     * shown as an empty string.
     */
    override fun lines(card: SettingCard, values: Map<String, JsonElement>): List<SettingLineSpec> {
        val t = card.localizer
        return listOf(
            SettingLineSpec.Field(
                key = INSTRUCTION,
                text = SettingLineText(t.text(StringKeys.nativeArtifactsSettingChatAgentInstruction)),
                value = values.word(INSTRUCTION).orEmpty(),
            ),
            SettingLineSpec.Submit(
                key = SAVE,
                title = t.text(StringKeys.conversationAgentSettingsSave),
                fields = listOf(INSTRUCTION),
            ),
        )
    }

    override suspend fun write(card: SettingCard, values: Map<String, JsonElement>) {
        // Without an instruction value the write does nothing and raises no refusal.
        val prompt = values.word(INSTRUCTION) ?: return
        // Reject an invalid prompt before the round trip.
        if (AgentPromptRule.problem(prompt) != null) throw settingRefusal(INVALID_PROMPT)
        val context = rooms.current(card)
        when (val source = source(context)) {
            Source.Native -> saveNative(prompt)
            is Source.Agent -> saveAgent(source.agentId, prompt)
        }
    }

    override fun route(card: SettingCard): Route {
        // If no room is known yet, main is false and the route opens the Agent section.
        val main = rooms.known(card)?.room?.purpose == RoomInfoPurpose.Main
        return rooms.section(
            card,
            if (main) RoomDetailsSection.NativePrompt else RoomDetailsSection.Agent,
        )
    }

    /**
     * Only the first agent member is used when several exist; a non-main room with no agent member
     * is refused as agent_not_found.
     */
    private fun source(context: RoomAccess): Source =
        if (context.room.purpose == RoomInfoPurpose.Main) {
            Source.Native
        } else {
            val agent = context.members.firstOrNull { it.kind == RoomMemberKind.Agent }
                ?: throw settingRefusal(AGENT_NOT_FOUND)
            Source.Agent(agent.id)
        }

    /**
     * Every agent fetch overwrites the stored revision, so a read resets what the next save
     * compares against.
     */
    private suspend fun agent(agentId: String): AgentDetail {
        val detail = rooms.agents.agent(agentId).agent
        revisions[agentId] = detail.revision
        return detail
    }

    private suspend fun saveNative(prompt: String) {
        // The key comes from the fixed native intent and the prompt bytes; if the update throws,
        // settle is skipped and the intent stays open.
        val key = rooms.keys.key(NATIVE_INTENT, prompt.encodeToByteArray())
        rooms.agents.updateNativePrompt(UpdateNativeAgentPrompt(key, prompt))
        rooms.keys.settle(NATIVE_INTENT)
    }

    private suspend fun saveAgent(agentId: String, prompt: String) {
        // A revision seeded by the last read; re-read after a conflict.
        val revision = revisions[agentId] ?: agent(agentId).revision
        // The intent is per agent: agent id a1 gives agent-prompt:a1.
        val intent = "$AGENT_INTENT$agentId"
        val input = UpdateAgentDocumentsInput(
            clientRequestId = rooms.keys.key(intent, "$revision\n$prompt".encodeToByteArray()),
            previousRevision = revision,
            prompt = prompt,
        )
        val updated = try {
            rooms.agents.updateDocuments(agentId, input).agent
        } catch (error: ApiError) {
            // A conflict means the revision moved; discard it so the next save re-reads.
            if (error.code == REVISION_CONFLICT) revisions.remove(agentId)
            throw error
        }
        // On success the intent is settled and the server's new revision is stored, so the next
        // save needs no re-read.
        rooms.keys.settle(intent)
        revisions[agentId] = updated.revision
    }

    /**
     * The prompt's owner: the native prompt or one agent, picked per call by source.
     */
    private sealed interface Source {
        data object Native : Source
        data class Agent(val agentId: String) : Source
    }

    /**
     * Field keys for the lines and values, key intent names, and codes for refusals and server
     * errors.
     */
    private companion object {
        const val INSTRUCTION = "instruction"
        const val SAVE = "save"
        const val NATIVE_INTENT = "native-prompt"
        const val AGENT_INTENT = "agent-prompt:"
        const val INVALID_PROMPT = "invalid_agent_prompt"
        const val AGENT_NOT_FOUND = "agent_not_found"
        const val REVISION_CONFLICT = "agent_revision_conflict"
    }
}
