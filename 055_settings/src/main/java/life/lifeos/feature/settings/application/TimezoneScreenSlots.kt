/*
 * Provides a reusable lazy-list slot that shows an info note when there is no timezone to list.
 * The note is laid out in the form column, padded by one spacing step and tagged for UI tests.
 */
package life.lifeos.feature.settings.application

import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.testTag
import life.lifeos.core.designsystem.InfoNote
import life.lifeos.core.designsystem.Spacing
import life.lifeos.core.designsystem.formColumn
import life.lifeos.core.designsystem.text
import life.lifeos.core.strings.StringKeys

/**
 * The object holds no state. emptyItem has the LazyItemScope receiver, so it fits where a lazy
 * list takes item content, such as item(content = TimezoneScreenSlots.emptyItem).
 */
internal object TimezoneScreenSlots {
    /** List item shown when there is no timezone to list. */
    internal val emptyItem: @Composable LazyItemScope.() -> Unit = {
        InfoNote(
            text = text(StringKeys.messengerFiltersNothingFound),
            modifier = Modifier.formColumn().padding(Spacing.step4).testTag("settings-timezone-empty"),
        )
    }
}
