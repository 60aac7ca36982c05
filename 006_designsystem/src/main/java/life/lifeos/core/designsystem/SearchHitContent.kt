package life.lifeos.core.designsystem

import androidx.compose.runtime.Composable
import androidx.compose.runtime.Immutable
import androidx.compose.ui.text.AnnotatedString

/**
 * What a search hit shows.
 *
 * @param byline the author line, or null when the hit has none.
 * @param excerpt the matching message's text with the matched span styled.
 * @param voiceLabel the label for a voice-note hit.
 * @param unpin the inline unpin affordance; null = not offered.
 * @param status trailing status content for the row.
 */
@Immutable
class SearchHitContent(
    val title: String,
    val byline: String? = null,
    val excerpt: AnnotatedString? = null,
    val voiceLabel: String? = null,
    val unpin: SearchHitUnpin? = null,
    val status: (@Composable () -> Unit)? = null,
) {
    /** Derived from which fields are set. */
    val kind: SearchHitKind
        get() = when {
            byline == null && excerpt == null -> SearchHitKind.Chat
            voiceLabel != null -> SearchHitKind.Voice
            else -> SearchHitKind.Message
        }
}
