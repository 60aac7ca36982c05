package life.lifeos.feature.onboarding

import kotlinx.serialization.json.buildJsonObject
import kotlinx.serialization.json.put
import life.lifeos.core.contracts.NativeChatCommandResult
import life.lifeos.core.contracts.NativeChatCommandResultMemoryImport
import life.lifeos.core.featurekit.commands.NativeCommandIntent

/** Saves the reviewed draft as a `memory.import` command. */
class MemoryImportIntent(val draft: MemoryImportDraft) : NativeCommandIntent(
	roomId = draft.room,
	commandId = "memory.import",
	arguments = buildJsonObject {
		// The reviewed content, sent verbatim.
		put("content", draft.content)
		// The revision the user reviewed.
		put("expectedRevision", draft.revision)
	},
) {
	override val event = "onboarding_memory_import"

	// Lowercase hex SHA-256 of the content, matched against the result's contentSha256.
private val digest = java.security.MessageDigest.getInstance("SHA-256").digest(draft.content.toByteArray()).joinToString("") { "%02x".format(it) }

	// Accepts only a memory import result whose content hash matches the content actually sent and
	// whose revision is 64 lowercase hex characters; null or any other result type is rejected.
	override fun accepts(result: NativeChatCommandResult?): Boolean = result is NativeChatCommandResultMemoryImport && result.contentSha256 == digest && result.revision.matches(Regex("[0-9a-f]{64}"))
}
