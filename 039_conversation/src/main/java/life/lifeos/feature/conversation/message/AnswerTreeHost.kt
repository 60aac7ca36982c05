package life.lifeos.feature.conversation.message

import androidx.compose.runtime.Composable
import androidx.compose.runtime.Stable
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.AnnotatedString

import life.lifeos.core.artifacts.UiTreeHost
import life.lifeos.core.artifacts.UiTreeImage
import life.lifeos.core.artifacts.UiTreePress
import life.lifeos.core.featurekit.rememberTimeFormat
import life.lifeos.core.format.TimeFormat
import life.lifeos.feature.conversation.logic.MessageInline
import life.lifeos.feature.conversation.logic.StoredMentions

/**
 * The app's [UiTreeHost] over one answer supplement: inline markup for readable
 * strings (derived via [MessageInline.runs] + [MarkupText.annotated]), themed
 * time labels, answer-image lookup and the held message's attachments.
 */
@Stable
internal class AnswerTreeHost(
    private val stored: StoredMentions,
    override val press: UiTreePress,
    private val held: AnswerHeld?,
) : UiTreeHost {

    /**
     * Readable strings carry the product's own inline markdown, rendered with
     * the message markup colors and [ink] as the text color.
     */
    @Composable
    override fun inline(text: String, ink: Color): AnnotatedString {
        // The theme's markup colors, with ink as the text color.
        val colors = markupColors().copy(ink)
        // The runs are parsed again only when the text or the colors change. Other recompositions
        // reuse the cached string.
        return remember(text, colors) {
            MarkupText.annotated(MessageInline.runs(text, stored), colors)
        }
    }

    @Composable
    override fun time(): TimeFormat = rememberTimeFormat()

    /**
     * Both a missing held message and an unknown src give Missing rather than null.
     */
    override fun image(src: String): UiTreeImage = held?.images?.image(src) ?: UiTreeImage.Missing

    /**
     * The attachment surface: the held answer message's attachments mounted by
     * tree-local id. Nothing is rendered without a held message.
     */
    @Composable
    override fun Attachments(ids: List<String>, modifier: Modifier) {
        // With no held message this emits nothing, so the tree's attachment slot stays empty.
        held?.Attachments(ids, modifier)
    }
}
