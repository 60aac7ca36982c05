package life.lifeos.feature.contacts

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Modifier
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import kotlinx.coroutines.launch
import life.lifeos.core.contracts.ContactSummary
import life.lifeos.core.designsystem.BackHandler
import life.lifeos.core.designsystem.IconButton
import life.lifeos.core.designsystem.LifeOSSheet
import life.lifeos.core.designsystem.ListParagraph
import life.lifeos.core.designsystem.LocalOnSurface
import life.lifeos.core.designsystem.LocalWindowWidthClass
import life.lifeos.core.designsystem.Palette
import life.lifeos.core.designsystem.SearchField
import life.lifeos.core.designsystem.SheetHead
import life.lifeos.core.designsystem.SheetStyle
import life.lifeos.core.designsystem.Spacing
import life.lifeos.core.designsystem.TopBar
import life.lifeos.core.designsystem.formListColumn
import life.lifeos.core.designsystem.icons.IconName
import life.lifeos.core.designsystem.text
import life.lifeos.core.strings.StringKeys

/**
 * `AddContactSheet` — look up someone by query and save them to this
 * device's contacts.
 *
 * On a regular-width window the body is shown in a form sheet; on a
 * compact width the same body renders as a full-screen page with a
 * top-bar back button. Closing is blocked while the model reports the
 * sheet as not closable.
 */
@Composable
fun AddContactSheet(
    model: AddContactModel,
    onAdded: (ContactSummary) -> Unit,
    onClose: () -> Unit,
) {
    val state by model.state.collectAsStateWithLifecycle()
    val scope = rememberCoroutineScope()
    val addTitle = text(StringKeys.nativeContactsAddTitle)
    // Keyed on model, so start runs once per model instance and again only if a different model is
    // passed.
    LaunchedEffect(model) { model.start() }
    // A tap while a save is in flight is ignored; a successful add
    // closes the sheet.
    val add: (String) -> Unit = { id ->
        if (!state.saving) {
            // add takes no id, so the tapped contact is selected first and the launched save acts
            // on that selection.
            model.select(id)
            // add reports success as a Boolean; on false the sheet stays open so the state can
            // show the outcome.
            scope.launch { if (model.add(onAdded)) onClose() }
        }
    }

    if (LocalWindowWidthClass.current.isRegular) {
        // Regular width: the body inside a form sheet.
        LifeOSSheet(
            onDismiss = onClose,
            style = SheetStyle(canvas = true),
            head = SheetHead(addTitle),
            dismissible = state.closable,
        ) {
            AddContactBody(state, AddContactActions(model::edit, add, model::retry), Modifier.weight(1f))
        }
    } else {
        // Compact width: full-screen page; back only closes when allowed.
        BackHandler { if (state.closable) onClose() }
        CompositionLocalProvider(LocalOnSurface provides true) {
            Column(
                Modifier
                    .fillMaxSize()
                    .background(Palette.surface),
            ) {
                TopBar(
                    addTitle,
                    navigation = {
                        IconButton(IconName.BACK, text(StringKeys.commonBack), "add-contact-back", onClose, enabled = state.closable)
                    },
                )
                // weight(1f) lets the body fill the height left under the top bar.
                AddContactBody(state, AddContactActions(model::edit, add, model::retry), Modifier.weight(1f))
            }
        }
    }
}

@Composable
fun AddContactBody(
    state: AddContactModel.State,
    actions: AddContactActions,
    modifier: Modifier = Modifier,
) {
    Column(modifier.formListColumn()) {
        SearchField(
            text(StringKeys.nativeContactsSearchPlaceholder),
            state.query,
            { if (!state.saving) actions.edit(it) },
            "add-contact-query",
            Modifier
                .fillMaxWidth()
                .padding(horizontal = Spacing.step4, vertical = Spacing.step2),
            loadingLabel = if (state.searching && !state.settled && state.searchFailure == null) {
                text(StringKeys.messengerContactsAddSearching)
            } else {
                null
            },
        )
        ListParagraph(text(StringKeys.messengerContactsAddHint))
        // The findings take the remaining height below the field and hint.
        AddContactFindings(state, actions.add, Modifier.weight(1f), actions.retry)
    }
}
