/*
 * Draws one placeholder row, labeled with the localized loading text, inside the caller's Column,
 * since it extends ColumnScope.
 */
package life.lifeos.feature.telegram.settings

import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.runtime.Composable
import life.lifeos.core.designsystem.RowSkeletons
import life.lifeos.core.designsystem.text
import life.lifeos.core.strings.StringKeys

/** 読み込み中の骨格（1 列）。 */
@Composable
internal fun ColumnScope.LoadingSkeletonRow() {
    RowSkeletons(
        text(StringKeys.telegramSettingsLoading),
        rows = 1,
    )
}
