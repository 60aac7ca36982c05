// Stand-in for the program's agent skills and the editing of the viewer's own agents, kept in memory.
// Each account starts with the built-in skills; the skill writes (toggle, install by identifier,
// edit, remove, approve or reject a proposal) come as native chat commands of the main room, the
// same rail as Conversation.kt's commands, whose catalog they join. A message to the agent
// "skill <name>[; what it does]" answers with the card of that installed skill, or else has the
// agent propose a new one, which waits in the catalogue for the viewer's approval.
package life.lifeos.stubs.server

import java.time.Instant
import java.util.UUID
import life.lifeos.core.contracts.NativeSkillProposalAction
import life.lifeos.core.contracts.NativeSkillProposalContent
import life.lifeos.core.contracts.NativeSkillProposalOrigin
import life.lifeos.core.contracts.SettingState
import kotlinx.serialization.json.JsonPrimitive
import kotlinx.serialization.json.booleanOrNull
import life.lifeos.core.contracts.AgentResponse
import life.lifeos.core.contracts.CreateNativeChatCommand
import life.lifeos.core.contracts.DeleteAgentInput
import life.lifeos.core.contracts.NativeChatCommandCatalogStateReady
import life.lifeos.core.contracts.NativeChatCommandDescriptor
import life.lifeos.core.contracts.NativeChatCommandDescriptorAvailability
import life.lifeos.core.contracts.NativeChatCommandDescriptorObservation
import life.lifeos.core.contracts.NativeChatCommandDescriptorQuota
import life.lifeos.core.contracts.NativeChatCommandEffect
import life.lifeos.core.contracts.NativeChatCommandReceipt
import life.lifeos.core.contracts.NativeChatCommandResult
import life.lifeos.core.contracts.NativeChatCommandResultSkillsEdit
import life.lifeos.core.contracts.NativeChatCommandResultSkillsInstall
import life.lifeos.core.contracts.NativeChatCommandResultSkillsProposalApprove
import life.lifeos.core.contracts.NativeChatCommandResultSkillsProposalReject
import life.lifeos.core.contracts.NativeChatCommandResultSkillsRemove
import life.lifeos.core.contracts.NativeChatCommandResultSkillsToggle
import life.lifeos.core.contracts.NativeChatContext
import life.lifeos.core.contracts.NativeSkillApplicability
import life.lifeos.core.contracts.NativeSkillByteActions
import life.lifeos.core.contracts.NativeSkillCatalog
import life.lifeos.core.contracts.NativeSkillCatalogScope
import life.lifeos.core.contracts.NativeSkillCatalogToggle
import life.lifeos.core.contracts.NativeSkillDetail
import life.lifeos.core.contracts.NativeSkillDetailContent
import life.lifeos.core.contracts.NativeSkillItem
import life.lifeos.core.contracts.NativeSkillItemOrigin
import life.lifeos.core.contracts.NativeSkillItemUnavailableReason
import life.lifeos.core.contracts.NativeSkillProposal
import life.lifeos.core.contracts.NativeSkillProvenance
import life.lifeos.core.contracts.NativeSkillProvenanceHub
import life.lifeos.core.contracts.RealtimeHint
import life.lifeos.core.contracts.RealtimeHintKind
import life.lifeos.core.contracts.RenameAgentInput
import life.lifeos.core.contracts.TaskProposalStatus
import life.lifeos.core.contracts.contractJson
import mockwebserver3.MockResponse

class Skills(private val messenger: Messenger, private val rooms: Rooms, private val realtime: Realtime) {
    private class Skill(val id: String, var name: String, val description: String, var text: String, val provenance: NativeSkillProvenance) {
        var enabled = true
    }

    /** One account's skills, proposals waiting for a decision, and the revision each write counts up. */
    private class Book {
        val skills = LinkedHashMap<String, Skill>()
        val proposals = LinkedHashMap<String, NativeSkillProposal>()
        var revision = 1
    }

    private val books = HashMap<String, Book>()
    private val receipts = HashMap<Pair<String, String>, NativeChatCommandReceipt>()

    private fun book(viewer: Account) = books.getOrPut(viewer.id) {
        Book().apply {
            BUILT_IN.forEach { (name, description) ->
                val id = name.lowercase().replace(' ', '-')
                skills[id] = Skill(id, name, description, "# $name\n\n$description", NativeSkillProvenance.Baked)
            }
        }
    }

    internal fun make(room: Messenger.Room, owner: Account?, kind: String, lines: List<String>): Artifacts.Made? {
        val name = lines.firstOrNull()?.takeIf { kind == "skill" && owner != null } ?: return null
        val book = book(owner!!)
        book.skills.values.firstOrNull { it.id == name.lowercase() || it.name.equals(name, ignoreCase = true) }?.let {
            return settingCard("skill", SettingState.Edit, "skillId" to it.id)
        }
        val gist = lines.getOrNull(1) ?: "Helps with “$name”, as you asked."
        val id = UUID.randomUUID().toString()
        book.proposals[id] = NativeSkillProposal(
            NativeSkillProposalAction.Create, NativeSkillProposalContent("# $name\n\n$gist", truncated = false), Instant.now().toString(), listOf("SKILL.md"),
            gist, id, name, NativeSkillProposalOrigin.Foreground,
        )
        book.revision++
        return null
    }

    fun catalog(viewer: Account, roomId: String): NativeSkillCatalog {
        messenger.joined(viewer, roomId)
        val book = book(viewer)
        return NativeSkillCatalog(
            byteActions = NativeSkillByteActions(install = true), items = book.skills.values.map(::item),
            mutationRevision = book.revision.toString(), pending = book.proposals.values.toList(), revision = book.revision.toString(),
            roomId = roomId, scope = NativeSkillCatalogScope.Owner, toggle = NativeSkillCatalogToggle(available = true, commandId = TOGGLE),
        )
    }

    fun detail(viewer: Account, roomId: String, skillId: String): NativeSkillDetail {
        messenger.joined(viewer, roomId)
        val book = book(viewer)
        val skill = book.skills[skillId] ?: throw Refusal(404, "native_skill_not_found")
        return NativeSkillDetail(NativeSkillDetailContent(sha256(skill.text.toByteArray()), skill.text, truncated = false), emptyList(), book.revision.toString(), item(skill))
    }

    /** The room's command catalog with the skill commands beside the others. */
    fun context(base: NativeChatContext): NativeChatContext = when (val commands = base.commands) {
        is NativeChatCommandCatalogStateReady -> base.copy(commands = commands.copy(commands = commands.commands + COMMANDS))
        else -> base
    }

    fun receipt(viewer: Account, clientRequestId: String?): NativeChatCommandReceipt? = receipts[viewer.id to clientRequestId.orEmpty()]

    /** Runs one skill command; a repeated request id gets the receipt it had. */
    fun run(viewer: Account, roomId: String, command: CreateNativeChatCommand): NativeChatCommandReceipt {
        receipts[viewer.id to command.clientRequestId]?.let { return it }
        messenger.joined(viewer, roomId)
        val book = book(viewer)
        fun text(name: String) = (command.arguments[name] as? JsonPrimitive)?.content?.trim().orEmpty()
        var code: String? = null
        val revision = { book.revision.toString() }
        val result: NativeChatCommandResult? = if (text("expectedRevision") != revision()) {
            code = "native_skill_revision_conflict"
            null
        } else when (command.commandId) {
            TOGGLE -> book.skills[text("skillId")]?.let { skill ->
                skill.enabled = (command.arguments["enabled"] as? JsonPrimitive)?.booleanOrNull ?: !skill.enabled
                book.revision++
                NativeChatCommandResultSkillsToggle(revision(), skill.enabled, revision(), skill.id)
            }.also { if (it == null) code = "native_skill_not_found" }
            "skills.install" -> {
                val identifier = text("identifier")
                val id = identifier.substringAfterLast('/').lowercase()
                when {
                    !IDENTIFIER.matches(identifier) -> null.also { code = "invalid_chat_command_arguments" }
                    book.skills.values.any { (it.provenance as? NativeSkillProvenanceHub)?.identifier == identifier } || id in book.skills ->
                        null.also { code = "skill_name_taken" }
                    else -> {
                        book.skills[id] = Skill(id, id.replace('-', ' ').replaceFirstChar { it.uppercase() }, "Installed from $identifier", "# $id\n", NativeSkillProvenanceHub(identifier))
                        book.revision++
                        NativeChatCommandResultSkillsInstall(revision(), identifier, revision(), id)
                    }
                }
            }
            "skills.remove" -> book.skills[text("skillId")]?.takeIf { it.provenance != NativeSkillProvenance.Baked }?.let { skill ->
                book.skills.remove(skill.id)
                book.revision++
                NativeChatCommandResultSkillsRemove(revision(), revision(), skill.id)
            }.also { if (it == null) code = "skill_release_owned" }
            "skills.edit" -> book.skills[text("skillId")]?.takeIf { it.provenance != NativeSkillProvenance.Baked }?.let { skill ->
                when {
                    text("expectedContentSha256") != sha256(skill.text.toByteArray()) -> null.also { code = "skill_content_changed" }
                    text("content").isEmpty() -> null.also { code = "invalid_chat_command_arguments" }
                    else -> {
                        skill.text = text("content")
                        book.revision++
                        NativeChatCommandResultSkillsEdit(revision(), revision(), skill.id)
                    }
                }
            }.also { if (it == null && code == null) code = "skill_release_owned" }
            "skills.proposal.approve" -> book.proposals.remove(text("proposalId"))?.let { proposal ->
                val id = proposal.name.lowercase().replace(' ', '-')
                book.skills[id] = Skill(id, proposal.name, proposal.gist, proposal.content?.text.orEmpty(), NativeSkillProvenance.Agent)
                book.revision++
                NativeChatCommandResultSkillsProposalApprove(revision(), revision(), proposal.id, id)
            }.also { if (it == null) code = "skill_proposal_not_pending" }
            "skills.proposal.reject" -> book.proposals.remove(text("proposalId"))?.let { proposal ->
                book.revision++
                NativeChatCommandResultSkillsProposalReject(revision(), revision(), proposal.id)
            }.also { if (it == null) code = "skill_proposal_not_pending" }
            else -> throw Refusal(404, "command_unknown")
        }
        return NativeChatCommandReceipt(
            catalogRevision = command.catalogRevision, clientRequestId = command.clientRequestId, code = code, commandId = command.commandId,
            id = UUID.randomUUID().toString(), result = result, status = if (code == null) TaskProposalStatus.Completed else TaskProposalStatus.Failed,
        ).also { receipts[viewer.id to command.clientRequestId] = it }
    }

    /** Renames one of the viewer's own agents, and its chat with it. */
    fun renameAgent(viewer: Account, agentId: String, input: RenameAgentInput): AgentResponse {
        val agent = rooms.agents[agentId]?.takeIf { it.owner === viewer } ?: throw Refusal(404, "agent_not_found")
        val name = input.name.trim()
        if (name.isEmpty()) throw Refusal(400, "invalid_title")
        agent.name = name
        messenger.rooms[agent.roomId]?.let { room ->
            room.title = name
            room.members[agent.id]?.agentName = name
            messenger.changed(room, reason = null)
        }
        realtime.publish(listOf(viewer.id), RealtimeHint(kind = RealtimeHintKind.AgentsChanged))
        return rooms.agent(viewer, agentId)!!
    }

    /** Deletes one of the viewer's own agents from every room; with [DeleteAgentInput.deleteMainChat], its own chat too. */
    fun deleteAgent(viewer: Account, agentId: String, input: DeleteAgentInput?): AgentResponse {
        val answer = rooms.agent(viewer, agentId) ?: throw Refusal(404, "agent_not_found")
        val agent = rooms.agents.remove(agentId)!!
        messenger.rooms.values.filter { agent.id in it.members }.forEach { room ->
            room.members.remove(agent.id)
            messenger.changed(room, reason = null)
        }
        if (input?.deleteMainChat == true) messenger.rooms.remove(agent.roomId)
        realtime.publish(listOf(viewer.id), RealtimeHint(kind = RealtimeHintKind.AgentsChanged))
        return answer
    }

    private fun item(skill: Skill) = NativeSkillItem(
        applicability = NativeSkillApplicability(skill.description.length.toDouble(), 0.0, skill.description, truncated = false),
        available = true, description = skill.description, enabled = skill.enabled, id = skill.id, name = skill.name,
        origin = if (skill.provenance == NativeSkillProvenance.Baked) NativeSkillItemOrigin.Builtin else NativeSkillItemOrigin.User,
        provenance = skill.provenance, unavailableReason = NativeSkillItemUnavailableReason.U, version = "1",
    )

    internal companion object {
        const val TOGGLE = "skills.toggle"
        val IDENTIFIER = Regex("[A-Za-z0-9_.-]+(/[A-Za-z0-9_.-]+)+")
        val BUILT_IN = listOf(
            "Web search" to "Looks things up on the web and cites the pages it read.",
            "Summaries" to "Sums up long messages, threads and files.",
            "Reminders" to "Keeps track of what you asked to be reminded of.",
        )
        val COMMANDS = listOf(TOGGLE, "skills.install", "skills.remove", "skills.edit", "skills.proposal.approve", "skills.proposal.reject").map {
            NativeChatCommandDescriptor(
                arguments = emptyMap(), availability = NativeChatCommandDescriptorAvailability.Ready, effect = NativeChatCommandEffect.StateMutation,
                id = it, observation = NativeChatCommandDescriptorObservation.CommandResult, quota = NativeChatCommandDescriptorQuota.Absent,
                requiresSession = false, title = it,
            )
        }
    }
}

/** Placed before the conversation's routes: the skill commands join the room's command rail. */
internal fun StubServer.Call.skillRoutes(skills: Skills): MockResponse? = with(server) {
    fun skillCommand() = at("POST", "rooms", "*", "commands") && body<CreateNativeChatCommand>().commandId.startsWith("skills.")
    when {
        at("GET", "rooms", "*", "skills") -> json(skills.catalog(viewer(), segments[1]))
        at("GET", "rooms", "*", "skills", "*") -> json(skills.detail(viewer(), segments[1], segments[3]))
        at("GET", "rooms", "*", "context") -> json(skills.context(commands.context(viewer(), segments[1])))
        at("GET", "rooms", "*", "commands") -> skills.receipt(viewer(), query("clientRequestId"))?.let { json(it) }
        skillCommand() -> json(skills.run(viewer(), segments[1], body<CreateNativeChatCommand>()))
        at("PUT", "agents", "*", "name") -> json(skills.renameAgent(viewer(), segments[1], body<RenameAgentInput>()))
        at("DELETE", "agents", "*") -> json(skills.deleteAgent(viewer(), segments[1],
            request.body?.utf8()?.takeIf { it.isNotBlank() }?.let { contractJson.decodeFromString(DeleteAgentInput.serializer(), it) }))
        else -> null
    }
}
