package life.lifeos.feature.conversation.logic

import life.lifeos.core.contracts.EditRoomMessage
import life.lifeos.core.contracts.MessageMention
import life.lifeos.core.contracts.RoomMessage

/**
 * What an edit says — or that it LEAVES the body alone.
 *
 * Stored mentions survive only while their token is still in the text; newly
 * chosen people are added to them.
 */
object EditedBody {

    /**
     * @return null when NOTHING was changed, neither the text nor the
     * targeting.
     */
    fun of(message: RoomMessage, text: String, chosen: ChosenMentions): EditRoomMessage? {
        val trimmed = text.trim()
        val beingEdited = message.mentions.orEmpty()
        // Mention tokens are looked for in the untrimmed text.
        val survivingTags = beingEdited.filter { MentionDraft.contains(it.token, text) }.map(MessageMention::id)
        // distinct keeps the first occurrence, so a person both kept and chosen again appears
        // once.
        val tags = (survivingTags + chosen.people).distinct()
        // Everyone stays addressed only if the message already addressed everyone and the text
        // still names it, or it is chosen now.
        val all = chosen.all || (message.mentionsAll == true && namesEveryone(text))

        // Compared sorted, so an order difference is not a change.
        val targetingChanged = tags.sorted() != beingEdited.map(MessageMention::id).sorted() ||
            all != (message.mentionsAll == true)
        // Whitespace at either end is not a change.
        val textChanged = trimmed != message.text.trim()
        if (!textChanged && !targetingChanged) return null

        // Clearing every mention still sends targeting, with an empty list and addressedAll false,
        // because the stored message had some.
        return when {
            // Something was or is addressed: send the targeting along.
            beingEdited.isNotEmpty() || message.mentionsAll == true || tags.isNotEmpty() || all ->
                EditRoomMessage(mentionAll = all, mentions = tags, text = trimmed)

            // Nothing was or is addressed: only the text.
            else -> EditRoomMessage(text = trimmed)
        }
    }

    private fun namesEveryone(text: String): Boolean =
        MentionDraft.contains(StoredMentions.allToken, text) ||
            MentionDraft.contains(StoredMentions.allAlias, text)

    private val MessageMention.token: String
        get() = "@${handle ?: displayName}"
}
