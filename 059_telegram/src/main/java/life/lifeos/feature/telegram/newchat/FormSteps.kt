package life.lifeos.feature.telegram.newchat

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.material3.HorizontalDivider
import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.semantics.Role
import androidx.compose.ui.semantics.selected
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.text.input.KeyboardType
import life.lifeos.core.contracts.TelegramContact
import life.lifeos.core.designsystem.ActionBar
import life.lifeos.core.designsystem.ActionBarItem
import life.lifeos.core.designsystem.AvatarContent
import life.lifeos.core.designsystem.InlineStatus
import life.lifeos.core.designsystem.InlineStatusTone
import life.lifeos.core.designsystem.LabeledField
import life.lifeos.core.designsystem.LifeOSIcon
import life.lifeos.core.designsystem.LifeOSText
import life.lifeos.core.designsystem.LifeOSTextField
import life.lifeos.core.designsystem.ListRow
import life.lifeos.core.designsystem.Metrics
import life.lifeos.core.designsystem.Palette
import life.lifeos.core.designsystem.SearchField
import life.lifeos.core.designsystem.SettingsHeader
import life.lifeos.core.designsystem.Spacing
import life.lifeos.core.designsystem.TextStyle
import life.lifeos.core.designsystem.icons.IconName
import life.lifeos.core.designsystem.localOnSurface
import life.lifeos.core.designsystem.localSheetKind
import life.lifeos.core.designsystem.text
import life.lifeos.core.strings.StringKeys

/**
 * This is the number of contact rows a sheet shows before the member list scrolls.
 */
private const val VISIBLE_CONTACTS = 5

@Composable
internal fun FindStep(state: NewChatState, model: NewChatModel) {
    // Outside a sheet the step takes the whole screen.
    val fill = localSheetKind.current == null
    Column(modifier = if (fill) Modifier.fillMaxSize() else Modifier.fillMaxWidth()) {
        Column(
            modifier = Modifier
                .weight(1f, fill)
                .padding(Spacing.Step4),
            verticalArrangement = Arrangement.spacedBy(Spacing.Step3),
        ) {
            LabeledField(
                label = text(StringKeys.TelegramListFindLabel),
                hint = text(StringKeys.TelegramListFindHint),
            ) {
                LifeOSTextField(
                    text(StringKeys.TelegramListFindLabel),
                    state.address,
                    model::findInputChanged,
                    "telegram-find-input",
                    error = state.error,
                    enabled = !state.busy,
                )
            }
        }
        CompositionLocalProvider(localOnSurface provides true) {
            ActionBar(
                ActionBarItem(
                    text(StringKeys.TelegramListFindSubmit),
                    "telegram-find-submit",
                    model::findSubmit,
                    IconName.SEARCH,
                ),
                busy = state.busy,
                enabled = state.address.isNotBlank(),
            )
        }
    }
}

/**
 * The caller supplies the avatar for each contact row.
 */
@Composable
internal fun GroupStep(
    state: NewChatState,
    model: NewChatModel,
    avatar: (TelegramContact) -> AvatarContent,
) {
    // Until contacts are Ready this is empty, so only the section header shows, and there is
    // nothing to pick.
    val contacts = (state.contacts as? Contacts.Ready)?.contacts.orEmpty()
    // Selection lives in state.members, not in the filtered list. Members hidden by the filter
    // stay chosen and still count in the caption.
    val filtered = contacts.filter { it.matches(state.filter) }
    val fill = localSheetKind.current == null
    Column(modifier = if (fill) Modifier.fillMaxSize() else Modifier.fillMaxWidth()) {
        Column(
            modifier = Modifier.padding(
                start = Spacing.Step4,
                top = Spacing.Step2,
                end = Spacing.Step4,
                bottom = Spacing.Step4,
            ),
            verticalArrangement = Arrangement.spacedBy(Spacing.Step2),
        ) {
            LabeledField(label = text(StringKeys.TelegramListGroupName)) {
                LifeOSTextField(
                    text(StringKeys.TelegramListGroupName),
                    state.title,
                    model::groupTitleChanged,
                    "telegram-group-name",
                    enabled = !state.busy,
                )
            }
            // The count comes from state.members.size, not from the visible rows. The limit of 20
            // is only a value passed into the caption text here.
            LifeOSText(
                text(StringKeys.TelegramListGroupChosen, mapOf("count" to state.members.size, "limit" to 20)),
                TextStyle.CaptionRegular,
                Modifier.testTag("telegram-group-chosen"),
                Palette.InkMuted,
            )
            // This loading line appears only while a create request is busy. Errors are shown
            // below it in the tone the state gives.
            if (state.busy) {
                InlineStatus(
                    text(StringKeys.TelegramCreateChannelCreating),
                    tone = InlineStatusTone.Loading,
                )
            }
            state.error?.let {
                InlineStatus(it, Modifier.testTag("telegram-group-error"), tone = state.errorTone)
            }
        }
        SearchField(
            text(StringKeys.TelegramListNewChatFilter),
            state.filter,
            model::filter,
            "telegram-group-filter",
            Modifier.padding(horizontal = Spacing.Step4, vertical = Spacing.Step2),
        )
        // Outside a sheet the list takes the space left between the filter and the action bar, up
        // to 20 rows. In a sheet, weight does not force filling, so the list stays at its content
        // height, up to the height of VISIBLE_CONTACTS (5) rows plus half the top bar height.
        LazyColumn(
            modifier = Modifier
                .weight(1f, fill)
                // Caps the list at a fixed number of rows plus half a top bar.
                .heightIn(
                    max = Metrics.RowMaxHeight * (if (fill) 20 else VISIBLE_CONTACTS) + Metrics.TopBarHeight / 2,
                )
                .testTag("telegram-group-members"),
        ) {
            item(key = "contacts-head") {
                Box(modifier = Modifier.fillMaxWidth().padding(horizontal = Spacing.Step4, vertical = Spacing.Step2)) {
                    Column(verticalArrangement = Arrangement.spacedBy(Spacing.Step2)) {
                        SettingsHeader(
                            text(StringKeys.TelegramListSectionContacts).uppercase(),
                        )
                        HorizontalDivider(color = Palette.Divider)
                    }
                }
            }
            // Rows are keyed and matched by peer, not by title. LazyColumn needs unique keys, so
            // two contacts with the same peer would break the list.
            items(filtered, key = { it.peer }) { contact ->
                val selected = state.members.any { it.peer == contact.peer }
                ListRow(
                    title = contact.title,
                    avatar = avatar(contact),
                    selected = selected,
                    modifier = Modifier
                        .testTag("telegram-group-member-${contact.title}")
                        .clickable(role = Role.Checkbox, onClick = { model.toggleMember(contact) })
                        .semantics { this.selected = selected },
                ) {
                    if (selected) {
                        // The check mark has no description because the row's selected semantics
                        // already report the state.
                        LifeOSIcon(IconName.CHECK, contentDescription = null, tint = Palette.Accent)
                    }
                }
            }
        }
        CompositionLocalProvider(localOnSurface provides true) {
            ActionBar(
                ActionBarItem(
                    text(StringKeys.TelegramListGroupSubmit),
                    "telegram-group-submit",
                    model::groupSubmit,
                    IconName.PLUS,
                ),
                busy = state.busy,
                enabled = state.groupReady,
            )
        }
    }
}

@Composable
internal fun AddContactStep(state: NewChatState, model: NewChatModel) {
    val form = state.form
    val fill = localSheetKind.current == null
    Column(modifier = if (fill) Modifier.fillMaxSize() else Modifier.fillMaxWidth()) {
        Column(
            modifier = Modifier
                .weight(1f, fill)
                .padding(Spacing.Step4),
            verticalArrangement = Arrangement.spacedBy(Spacing.Step3),
        ) {
            LabeledField(
                label = text(StringKeys.TelegramListContactPhone),
                hint = text(StringKeys.TelegramListContactPhoneHint),
            ) {
                LifeOSTextField(
                    text(StringKeys.TelegramListContactPhone),
                    form.phone,
                    { model.form(form.copy(phone = it)) },
                    "telegram-contact-phone",
                    keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Phone),
                    enabled = !state.busy,
                )
            }
            LabeledField(label = text(StringKeys.TelegramListContactFirstName)) {
                LifeOSTextField(
                    text(StringKeys.TelegramListContactFirstName),
                    form.firstName,
                    { model.form(form.copy(firstName = it)) },
                    "telegram-contact-first-name",
                    enabled = !state.busy,
                )
            }
            LabeledField(label = text(StringKeys.TelegramListContactLastName)) {
                LifeOSTextField(
                    text(StringKeys.TelegramListContactLastName),
                    form.lastName,
                    { model.form(form.copy(lastName = it)) },
                    "telegram-contact-last-name",
                    enabled = !state.busy,
                )
            }
            state.error?.let {
                InlineStatus(it, Modifier.testTag("telegram-contact-error"), tone = state.errorTone)
            }
        }
        CompositionLocalProvider(localOnSurface provides true) {
            ActionBar(
                ActionBarItem(
                    text(StringKeys.TelegramListContactSubmit),
                    "telegram-contact-submit",
                    model::contactSubmit,
                    IconName.PLUS,
                ),
                busy = state.busy,
                enabled = state.contactReady,
            )
        }
    }
}
