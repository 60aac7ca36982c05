/*
 * Shows a sheet of the sources that can be connected, one row per choice with a connect hint, in
 * the order given. Tapping a row closes the sheet through the caller's onDismiss, then calls that
 * source's connect.
 */
package life.lifeos.core.featurekit.sources

import androidx.compose.runtime.Composable
import life.lifeos.core.designsystem.LifeOSSheet
import life.lifeos.core.designsystem.ListRow
import life.lifeos.core.designsystem.RowLeading
import life.lifeos.core.designsystem.SheetHead
import life.lifeos.core.designsystem.text
import life.lifeos.core.strings.StringKeys

/**
 * The add-a-source sheet. Lists every choice that carries a
 * [connectHint][ChatSourceState.connectHint], each a tap away from that source's
 * [connect][ChatSource.connect].
 */
@Composable
fun ConnectorChooser(choices: List<ShownSource>, onDismiss: () -> Unit) {
    // The same onDismiss closes the sheet from its own close control and after any row tap.
    LifeOSSheet(
        onDismiss = onDismiss,
        head = SheetHead(
            title = text(StringKeys.messengerConnectorChooserTitle),
            closeTestId = "connector-chooser-close",
        ),
    ) {
        for (choice in choices) {
            // Choices with a null connectHint get no row. If no choice has one, the sheet shows
            // only its head.
            val hint = choice.state.connectHint ?: continue
            ListRow(
                title = text(choice.source.titleKey),
                testId = "connector-chooser-${choice.id}",
                // Dismiss first, then connect.
                onClick = { onDismiss(); choice.source.connect() },
                sub = text(hint),
                leading = RowLeading.Icon(SourceEntries.monoMark(choice.source.mark)),
            )
        }
    }
}
