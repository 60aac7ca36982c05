package life.lifeos.feature.conversation.composer

/**
 * The composer's pure rules — character budget and the send gate — held apart from the view.
 */
internal object ComposerRules {
    /** Maximum text length the composer will send. */
    const val CHARACTER_LIMIT = 16_000

    /** Length from which the character counter appears. */
    const val COUNTER_FROM = 15_000

    /** Length in characters (code points), never bytes. */
    fun length(text: String): Int = text.codePointCount(0, text.length)

    /**
     * Counts code points over the limit and is never negative: 16,005 gives 5, and 15,999 gives 0.
     */
    fun excess(text: String): Int = maxOf(0, length(text) - CHARACTER_LIMIT)

    /**
     * True when the Send button should be lit: nothing is already sending, every pending
     * draft has an artifact id (or, without drafts, the text is not blank), and the text
     * stays within [CHARACTER_LIMIT].
     */
    fun canSend(
        text: String,
        drafts: List<AttachmentDraft>,
        sending: Boolean,
    ): Boolean {
        val bodyReady =
            if (drafts.isNotEmpty()) {
                // With drafts, blank text may still send once every draft has its artifact id.
                drafts.all { it.artifactId != null }
            } else {
                text.isNotBlank()
            }
        // The limit applies even when drafts carry the message.
        return !sending && bodyReady && length(text) <= CHARACTER_LIMIT
    }

}
