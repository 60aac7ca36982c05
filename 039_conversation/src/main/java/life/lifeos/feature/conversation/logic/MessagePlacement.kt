package life.lifeos.feature.conversation.logic

import life.lifeos.core.contracts.RoomMessage
import life.lifeos.core.designsystem.components.chat.SeriesPosition

/**
 * A message with its place in a stream, for the screen that paints it.
 *
 * [MessagePlacement.of] reserves the avatar column only where avatars are on
 * and the message belongs to a series.
 */
public data class MessagePlacement(
    val message: RoomMessage,
    val series: SeriesPosition?,
    val showsAuthor: Boolean,
    val reservesAvatar: Boolean,
) {
    /** The avatar is painted only where the series closes. */
    val showsAvatar: Boolean get() = reservesAvatar && series?.closes == true

    public companion object {
        /**
         * A null series reserves no avatar column even with avatars on, and avatars = false
         * reserves none at all. In either case showsAvatar stays false.
         */
        public fun of(
            message: RoomMessage,
            series: SeriesPosition?,
            showsAuthor: Boolean,
            avatars: Boolean = true,
        ): MessagePlacement =
            MessagePlacement(
                message = message,
                series = series,
                showsAuthor = showsAuthor,
                reservesAvatar = avatars && series != null,
            )
    }
}
