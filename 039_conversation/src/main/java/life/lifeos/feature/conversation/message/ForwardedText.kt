/*
 * Builds the text of a forwarded-message line in which the last occurrence of the name keeps its
 * default color and the text before and after it is tinted.
 */
package life.lifeos.feature.conversation.message

import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.AnnotatedString
import androidx.compose.ui.text.SpanStyle
import androidx.compose.ui.text.buildAnnotatedString

object ForwardedText {
    fun styled(
        line: String,
        name: String,
        around: Color,
    ): AnnotatedString {
        // Only the last match counts: for the line "A to A" and the name "A", at is 5, so only
        // indices 0 to 5 are tinted. If there is no match, nothing is styled.
        val at = line.lastIndexOf(name)
        return buildAnnotatedString {
            append(line)
            if (at >= 0) {
                if (at > 0) addStyle(SpanStyle(color = around), 0, at)
                if (at + name.length < line.length) {
                    addStyle(SpanStyle(color = around), at + name.length, line.length)
                }
            }
        }
    }
}
