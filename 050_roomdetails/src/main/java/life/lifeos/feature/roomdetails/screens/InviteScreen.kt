package life.lifeos.feature.roomdetails.screens

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.semantics.semantics
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import life.lifeos.core.designsystem.LifeOSText
import life.lifeos.core.designsystem.ListParagraph
import life.lifeos.core.designsystem.LocalLocalizer
import life.lifeos.core.designsystem.LocalSheetKind
import life.lifeos.core.designsystem.Palette
import life.lifeos.core.designsystem.SearchField
import life.lifeos.core.designsystem.SectionCard
import life.lifeos.core.designsystem.SheetKind
import life.lifeos.core.designsystem.Spacing
import life.lifeos.core.designsystem.TextStyle
import life.lifeos.core.designsystem.formListColumn
import life.lifeos.core.designsystem.text
import life.lifeos.core.featurekit.LocalAppServices
import life.lifeos.core.featurekit.message
import life.lifeos.core.featurekit.models.rememberRouteModel
import life.lifeos.core.navigation.Route
import life.lifeos.core.strings.StringKeys
import life.lifeos.feature.roomdetails.model.InviteListView
import life.lifeos.feature.roomdetails.model.InvitePickerModel
import life.lifeos.feature.roomdetails.model.InviteRefusal
import life.lifeos.feature.roomdetails.model.RoomDetailsModel
import life.lifeos.feature.roomdetails.model.RoomInvitationsModel
import life.lifeos.feature.roomdetails.rules.RoomAccess

@Composable
fun InviteScreen(route: Route, details: RoomDetailsModel, access: RoomAccess) {
    val services = LocalAppServices.current
    // Remembered so the factory keeps the same instance across recompositions until details or
    // services change.
    val create: () -> InvitePickerModel = remember(details, services) {
        {
            InvitePickerModel(
                invitations = RoomInvitationsModel(details),
                scope = services.featureScope("room-invite"),
            )
        }
    }
    // InvitePickerModel::dispose is handed over as the model's cleanup, so this screen never
    // disposes the model itself.
    val model = rememberRouteModel(route, "invite-picker", InvitePickerModel::dispose, create)
    // Runs once per model instance; a new model triggers a fresh contact load.
    LaunchedEffect(model) { model.loadContacts() }
    val managesRoster = access.managesRoster
    // Keying on managesRoster restarts follow() whenever roster rights change, even though the
    // block never reads the value.
    LaunchedEffect(model, managesRoster) { model.invitations.follow() }
    InvitePicker(picker = model, access = access)
}

@Composable
fun InvitePicker(picker: InvitePickerModel, access: RoomAccess) {
    val state by picker.state.collectAsStateWithLifecycle()
    val invitations by picker.invitations.state.collectAsStateWithLifecycle()
    val listing = picker.listing(state, invitations)
    // The row count follows the current searching flag, so InviteListView decides listed versus
    // empty from what is actually shown.
    val matches = listing.rows(state.searching).size
    val view = InviteListView.of(state = state, rows = matches)
    val modal = LocalSheetKind.current == SheetKind.Modal
    val sheet = if (modal) Modifier.fillMaxWidth() else Modifier.fillMaxSize()
    Column(modifier = sheet) {
        InviteSearch(picker, state)
        // With fill = !modal, a modal sheet's list takes only the height it needs, up to its
        // share. Otherwise it fills the remaining height, which pushes the footer to the bottom.
        val scrolled = Modifier.weight(1f, fill = !modal)
        when {
            // Refusals scroll together with the people list rather than getting their own scroll
            // area.
            view.listed -> InviteColumn(scrolled.verticalScroll(rememberScrollState())) {
                InvitePeople(picker, state, listing, view)
                InviteRefusals(state.refusals)
            }
            else -> InviteEmpty(picker, view, scrolled.formListColumn())
        }
        // Kept outside the weighted area so the footer stays visible however long the list is.
        InviteFooter(picker, access, view)
    }
}

@Composable
private fun InviteSearch(model: InvitePickerModel, state: InvitePickerModel.State) {
    val placeholder = text(StringKeys.conversationRoomInviteScreenSearch)
    InviteColumn {
        SearchField(
            placeholder = placeholder,
            text = state.query,
            onTextChange = remember(model) { model::edit },
            testId = "people-picker-search",
            modifier = Modifier.padding(start = Spacing.step4, top = Spacing.step2, end = Spacing.step4),
            loadingLabel = text(StringKeys.peopleStatusSearching).takeIf { state.pending },
            clearLabel = text(StringKeys.searchBarClear),
        )
        // Hint under the field while the query is too short to search.
        if (state.shortQuery) {
            ListParagraph(
                text(StringKeys.peopleNoticeMinChars),
                Modifier.padding(top = Spacing.step2).testTag("room-invite-short-query"),
            )
        }
    }
}

@Composable
private fun InviteColumn(
    modifier: Modifier = Modifier,
    content: @Composable ColumnScope.() -> Unit,
) {
    Column(modifier = modifier.formListColumn(), content = content)
}

// One row per refused invitee: the name, then the error message under it.
@Composable
private fun InviteRefusals(refusals: List<InviteRefusal>) {
    // An empty list draws nothing, not even the card label.
    if (refusals.isEmpty()) return
    val localizer = LocalLocalizer.current
    SectionCard(
        modifier = Modifier.padding(top = Spacing.step4),
        title = text(StringKeys.conversationInviteRefusalsLabel),
    ) {
        for (refusal in refusals) {
            Column(
                modifier = Modifier
                    .fillMaxWidth()
                    .padding(horizontal = Spacing.step4, vertical = Spacing.step2)
                    .semantics(mergeDescendants = true) {}
                    .testTag("invitation-refusal-row"),
                verticalArrangement = Arrangement.spacedBy(Spacing.section),
            ) {
                LifeOSText(text = refusal.displayName, style = TextStyle.Body)
                LifeOSText(
                    text = localizer.message(refusal.error),
                    style = TextStyle.Label,
                    color = Palette.danger,
                )
            }
        }
    }
}
