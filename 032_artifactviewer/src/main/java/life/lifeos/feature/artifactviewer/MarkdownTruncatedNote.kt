/*
 * A lazy-list item that shows the nativeArtifactsTextTruncated string as a muted label below the
 * preceding content.
 */
package life.lifeos.feature.artifactviewer

import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import life.lifeos.core.designsystem.LifeOSText
import life.lifeos.core.designsystem.Palette
import life.lifeos.core.designsystem.Spacing
import life.lifeos.core.designsystem.TextStyle
import life.lifeos.core.designsystem.text
import life.lifeos.core.strings.StringKeys

/**
 * The LazyItemScope receiver means it can only be emitted as an item of a lazy list; the
 * Spacing.step3 top padding separates it from the item above.
 */
internal val markdownTruncatedNote: @Composable LazyItemScope.() -> Unit = {
  LifeOSText(
      text = text(StringKeys.nativeArtifactsTextTruncated),
      style = TextStyle.Label,
      modifier = Modifier.padding(top = Spacing.step3),
      color = Palette.inkMuted,
  )
}
