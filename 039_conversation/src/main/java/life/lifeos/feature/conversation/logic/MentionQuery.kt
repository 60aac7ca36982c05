package life.lifeos.feature.conversation.logic

/** The @-word under the cursor: where it starts and what has been typed after the @. */
data class MentionQuery(val start: Int, val query: String)
