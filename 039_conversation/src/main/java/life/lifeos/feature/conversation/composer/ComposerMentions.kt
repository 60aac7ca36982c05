package life.lifeos.feature.conversation.composer

import life.lifeos.feature.conversation.logic.MentionCandidate

fun ComposerModel.mentionSuggestions(
  draft: String,
  agents: ComposerMentions.Agents,
  external: List<MentionCandidate.External> = mentions.external.value,
): MentionSuggestions? {
  val suggestions = mentions.suggestions(draft, surroundings(), agents, external) ?: return null
  // While editing, the all-agents candidate is dropped. If nothing remains, null is returned
  // rather than an empty list.
  return if (status.value.editing == null) suggestions
  else suggestions.copy(items = suggestions.items - MentionCandidate.AllAgents).takeIf {
    it.items.isNotEmpty()
  }
}
