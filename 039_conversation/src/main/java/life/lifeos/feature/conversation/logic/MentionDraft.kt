package life.lifeos.feature.conversation.logic

/**
 * Pure logic behind the @-mention picker in the composer — which "@word" the cursor is on,
 * and how a chosen candidate lands back in the draft.
 *
 *  - The `@` opens a picker ONLY at the start of the draft or right after whitespace, so an
 *    e-mail address or a handle typed mid-word doesn't pop it up.
 *  - An inserted token is followed by a space.
 *  - A token deleted by backspace drops out of the draft text, so the later send forgets it
 *    was ever picked.
 */
object MentionDraft {

    /** `@` opening the word the cursor is in; the capture is the text after it. Anchored to the END. */
    private val queryPattern = Regex("""(?:^|\s)@([^@\n]*)$""")

    /** The active @-word, or null when the draft does not end in one. */
    fun query(draft: String): MentionQuery? {
        val match = queryPattern.find(draft) ?: return null
        val typed = match.groups[1]?.value ?: return null
        // The match may start with the whitespace before the @, so count from the end: "hi @an"
        // (length 6, capture "an") gives start 3.
        val atIndex = draft.length - typed.length - 1
        // The capture may hold spaces: "@ann " gives query "ann", with start still on the @.
        return MentionQuery(start = atIndex, query = typed.trim())
    }

    fun matching(candidates: List<MentionCandidate>, query: String): List<MentionCandidate> {
        val typed = query.trim().removePrefix("@")
        return candidates.filter { it.matches(typed) }
    }

    /**
     * Replaces the active @-word with [candidate]'s token, followed by a space. Everything from
     * [MentionQuery.start] on is dropped.
     */
    fun insert(candidate: MentionCandidate, draft: String, query: MentionQuery): String {
        // When [query] came from this draft, the pattern's end anchor means nothing follows the
        // @-word, so no text is lost.
        return draft.take(query.start) + candidate.token + " "
    }

    /**
     * Does the draft still carry [token] as a whole word — at the start or after whitespace, and
     * in front of a boundary — i.e. did the user keep the mention instead of deleting it?
     *
     * `agent1` is a PREFIX of `agent12`, so a bare `contains` would report a mention that is not there.
     */
    fun contains(token: String, draft: String): Boolean {
        var from = 0
        while (true) {
            val at = draft.indexOf(token, startIndex = from)
            if (at < 0) return false
            val atBoundary = at == 0 || draft[at - 1].isWhitespace()
            if (atBoundary && boundaryFollows(draft, at + token.length)) return true
            // Advance by one: in "agent12 agent1" the hit at 0 fails the boundary, and the one at
            // 8 counts.
            from = at + 1
        }
    }

    /**
     * Who the draft in its CURRENT text calls out: the picked people whose token is still in it,
     * and whether the room-wide token or its alias is present.
     */
    fun chosen(picked: List<MentionCandidate>, draft: String): ChosenMentions {
        val people = picked
            .filterIsInstance<MentionCandidate.Person>()
            .filter { contains(it.token, draft) }
            .map { it.personId }
        val roomMention = contains(StoredMentions.allToken, draft) ||
            contains(StoredMentions.allAlias, draft)
        // Picking the same person twice yields one id.
        return ChosenMentions(people.distinct(), roomMention)
    }

    /** A token boundary at [offset] — end of text, whitespace, or the punctuation people put right behind a name. */
    internal fun boundaryFollows(text: String, offset: Int): Boolean {
        if (offset >= text.length) return true
        val next = text[offset]
        return next.isWhitespace() || next in BOUNDARY
    }

    private const val BOUNDARY = ",.:;!?"
}
