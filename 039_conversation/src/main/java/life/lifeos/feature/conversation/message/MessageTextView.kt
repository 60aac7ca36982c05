/*
 * Supplies conversation message rendering with markup colors taken from the design palette and a
 * code block composable that can offer copying. When copying is enabled, the code sits in a
 * right-aligned column above a compact text button; clicking it puts the code on the clipboard and
 * then shows a confirmation toast.
 */
package life.lifeos.feature.conversation.message

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import life.lifeos.core.designsystem.ButtonKind
import life.lifeos.core.designsystem.ButtonSize
import life.lifeos.core.designsystem.CodeBlock
import life.lifeos.core.designsystem.LifeOSButton
import life.lifeos.core.designsystem.Palette
import life.lifeos.core.designsystem.TextStyle
import life.lifeos.core.designsystem.rememberClipboardCopy
import life.lifeos.core.designsystem.SnippetShape
import life.lifeos.core.designsystem.text
import life.lifeos.core.designsystem.textStyle
import life.lifeos.core.featurekit.LocalAppServices
import life.lifeos.core.strings.StringKeys

/**
 * Links use the same ink color as plain text, so color alone does not set them apart; code spans
 * use the design system's mono font family.
 */
@Composable
internal fun markupColors(): MarkupColors = MarkupColors(
    ink = Palette.ink,
    link = Palette.ink,
    handle = Palette.info,
    mention = Palette.accent,
    codeBackground = Palette.surfaceSunken,
    codeFont = textStyle(TextStyle.MonoRegular).fontFamily,
)

/** Code fence with a trailing copy button, or a bare clipped [CodeBlock] when not copyable. */
@Composable
internal fun CodeBlockView(code: String, modifier: Modifier = Modifier, copyable: Boolean = true) {
    // In this path the caller's modifier goes straight onto the clipped block, while in the
    // copyable path it sizes the enclosing column instead.
    if (!copyable) {
        CodeBlock(code, modifier.clip(SnippetShape))
        return
    }
    val copy = rememberClipboardCopy()
    val toasts = LocalAppServices.current.toasts
    // The confirmation text is resolved once here, so the click handler reuses it rather than
    // looking it up on every click.
    val copied = text(StringKeys.conversationMessageActionListTextCopied)
    Column(modifier, verticalArrangement = Arrangement.Top, horizontalAlignment = Alignment.End) {
        CodeBlock(code, Modifier.clip(SnippetShape))
        LifeOSButton(
            text(StringKeys.chatMessageMenuCopyShort),
            "code-copy",
            onClick = { copy(code); toasts.show(copied) },
            kind = ButtonKind.Text,
            size = ButtonSize.Compact,
        )
    }
}
