/*
 * Shows a work's facts as a column of list rows. Each row is built from a triple: a test-id
 * suffix, a label key and a value that is already formatted. Missing values fall back to a
 * placeholder.
 */
package life.lifeos.feature.studio.ui.library

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import life.lifeos.core.designsystem.ListRow
import life.lifeos.core.designsystem.LocalLocalizer
import life.lifeos.core.designsystem.RowTrailing
import life.lifeos.core.designsystem.surface
import life.lifeos.core.designsystem.text
import life.lifeos.core.featurekit.rememberTimeFormat
import life.lifeos.core.format.FileSizeFormat
import life.lifeos.core.strings.StringKeys
import life.lifeos.feature.studio.model.Work
import life.lifeos.feature.studio.ui.text as statusText

/**
 * The kind, created and size rows use this em dash when a value is null. When the room title is
 * null, the room row shows the localized untitled label instead.
 */
private const val NO_DATA = "\u2014"

/** 产出的几行事实字段：种类 / 创建 / 大小 / 来源 / 所属房间（没有的显示 —）。*/
@Composable
fun WorkFacts(
    work: Work,
    roomTitle: String?,
) {
    val time = rememberTimeFormat()
    val l = LocalLocalizer.current
    // The created time and the byte size are formatted only when they are non-null. Kind and
    // source words both go through the same imported status-text helper.
    val rows = listOf(
        Triple("kind", StringKeys.studioWorkKind, statusText(work.kindWords)),
        Triple("created", StringKeys.studioWorkCreated, work.createdAt?.let { time.shortStamp(it) } ?: NO_DATA),
        Triple("size", StringKeys.studioWorkSize, work.bytes?.let { FileSizeFormat.caption(it, l) } ?: NO_DATA),
        Triple("source", StringKeys.studioWorkSource, work.sourceWords?.let { statusText(it) } ?: NO_DATA),
        Triple("room", StringKeys.studioWorkRoom, roomTitle ?: StringKeys.studioRoomUntitled.text()),
    )
    Column(Modifier.fillMaxWidth().surface(), verticalArrangement = Arrangement.Top) {
        // Each test id is built from the triple's first element. For example, "size" gives
        // "studio-work-fact-size".
        rows.forEach { (id, label, value) ->
            ListRow(title = label.text(), testId = "studio-work-fact-$id", onClick = null,
                trailing = RowTrailing.Value(value))
        }
    }
}
