package life.lifeos.feature.telegramchat.model

import life.lifeos.core.featurekit.ComposerDrafts

/**
 * A draft lane with its place and peer bound, reading from and writing to
 * [life.lifeos.core.featurekit.ComposerDrafts]. [None] is the no-op lane.
 */
internal class DraftSlot(
    val read: () -> String,
    val write: (String) -> Unit,
) {
    companion object {
        /**
         * Always reads as empty and discards every write.
         */
        val None = DraftSlot(read = { "" }, write = {})

        fun of(drafts: ComposerDrafts, accountId: String?, peerKey: String): DraftSlot {
            // A null account maps to "telegram.default" and "42" to "telegram.42", so an account
            // id of "default" shares the null account's drafts.
            val place = "telegram.${accountId ?: "default"}"
            // Each call goes to drafts afresh; nothing is cached here.
            return DraftSlot(
                read = { drafts.text(place, peerKey) },
                write = { drafts.write(it, place, peerKey) },
            )
        }
    }
}
