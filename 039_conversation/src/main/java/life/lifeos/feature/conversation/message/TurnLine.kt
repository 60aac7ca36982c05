package life.lifeos.feature.conversation.message

import life.lifeos.core.designsystem.AvatarContent

/**
 * E.g. text "abc" with tail "c" gives head "ab"; tail "x" keeps "abc".
 */
internal class TurnLine(
    val text: String,
    val avatar: AvatarContent,
    val tail: String? = null,
) {
    /** [text] with the trailing [tail] removed, if any. */
    val head: String get() = tail?.let(text::removeSuffix) ?: text
}
