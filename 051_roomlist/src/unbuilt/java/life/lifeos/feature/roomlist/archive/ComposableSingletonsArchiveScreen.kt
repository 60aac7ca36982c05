/*
 * Holds two fixed item contents for the archive's lazy list: skeleton rows for loading and an
 * empty state for when there is nothing to show. Each is built once as a composable lambda on
 * LazyItemScope, so every caller reuses the same instance.
 */
package life.lifeos.feature.roomlist.archive

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.internal.composableLambdaInstance
import life.lifeos.core.designsystem.EmptyState
import life.lifeos.core.designsystem.RowSkeletons
import life.lifeos.core.designsystem.text
import life.lifeos.core.designsystem.icons.IconName
import life.lifeos.core.strings.StringKeys

/** Shared item content of the archive list: the loading skeleton rows and the empty state. */
@Suppress("UNCHECKED_CAST")
internal object `ComposableSingletons$ArchiveScreenKt` {

  internal val `lambda$1127554164`: @Composable LazyItemScope.() -> Unit =
    composableLambdaInstance(
      1127554164,
      false,
      @Composable
      fun LazyItemScope.() {
        // The loading row's label comes from a string key rather than being written inline.
        RowSkeletons(text(StringKeys.messengerRowSkeletonLoading))
      }
    ) as @Composable LazyItemScope.() -> Unit

  internal val `lambda$-986355588`: @Composable LazyItemScope.() -> Unit =
    composableLambdaInstance(
      -986355588,
      false,
      @Composable
      fun LazyItemScope.() {
        // The empty state pairs an inbox icon with a title and a hint, both looked up by string
        // key, and carries the fixed testId "room-archive-empty".
        EmptyState(
          icon = IconName.INBOX,
          title = text(StringKeys.messengerArchiveEmpty),
          testId = "room-archive-empty",
          message = text(StringKeys.messengerArchiveEmptyHint),
        )
      }
    ) as @Composable LazyItemScope.() -> Unit
}
