package life.lifeos.feature.onboarding

import kotlinx.serialization.Serializable

/**
 * Memory shown to the user for review before it is imported into [room].
 *
 * [content] is sent verbatim when the draft is saved, and [revision] is sent
 * as the expected revision of that save.
 */
@Serializable
data class MemoryImportDraft(val room: String, val content: String, val revision: String)
