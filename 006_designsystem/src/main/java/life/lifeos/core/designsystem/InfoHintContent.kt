package life.lifeos.core.designsystem

import androidx.compose.runtime.Immutable

/**
 * The content an info hint asks the shell to present: a plain line or a [HelperCardText].
 */
@Immutable
sealed interface InfoHintContent {
    /** One plain line of text. */
    data class Line(val text: String) : InfoHintContent

    /** A composed card, held by reference. */
    data class Card(val card: HelperCardText) : InfoHintContent
}
