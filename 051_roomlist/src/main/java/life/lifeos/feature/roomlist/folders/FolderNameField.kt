/*
 * Renders the folder name input with its label and placeholder; editing goes straight to
 * onTitleChange and the field is disabled while busy.
 */
package life.lifeos.feature.roomlist.folders

import androidx.compose.runtime.Composable

import life.lifeos.core.designsystem.FieldAccessories
import life.lifeos.core.designsystem.LabeledField
import life.lifeos.core.designsystem.LifeOSTextField
import life.lifeos.core.designsystem.text
import life.lifeos.core.strings.StringKeys
import life.lifeos.feature.roomlist.rules.FolderDraft

/** The folder name field: a labelled text field that flags a name over the title limit. */
@Composable
fun FolderNameField(title: String, onTitleChange: (String) -> Unit, busy: Boolean) =
    LabeledField(text(StringKeys.foldersName)) {
        LifeOSTextField(
            placeholder = text(StringKeys.foldersNamePlaceholder),
            text = title,
            onTextChange = onTitleChange,
            testId = "folder-dialog-title",
            error = if (FolderDraft(title.trim(), emptyList()).withinTitleLimit) null else text(StringKeys.foldersNameTooLong),
            accessories = FieldAccessories(),
            enabled = !busy,
        )
    }
