/*
 * Renders three steps of a new Telegram chat form: finding a chat by address, building a group
 * from contacts, and adding a contact by phone and name. Each step reads NewChatState and sends
 * edits and submits to NewChatModel, directly or through action objects built from it. All three
 * share one layout: a form column above an ActionBar, which fills the screen when no sheet kind is
 * provided and wraps to its content inside a sheet. While state.busy is true, the entry fields
 * other than the group filter are disabled and the action bar shows as busy. Each submit is
 * enabled by a readiness check on state.
 */
package life.lifeos.feature.telegram.newchat

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.text.input.KeyboardType
import life.lifeos.core.contracts.TelegramContact
import life.lifeos.core.designsystem.ActionBar
import life.lifeos.core.designsystem.ActionBarItem
import life.lifeos.core.designsystem.AvatarContent
import life.lifeos.core.designsystem.InlineStatus
import life.lifeos.core.designsystem.InlineStatusTone
import life.lifeos.core.designsystem.LabeledField
import life.lifeos.core.designsystem.LifeOSText
import life.lifeos.core.designsystem.LifeOSTextField
import life.lifeos.core.designsystem.Metrics
import life.lifeos.core.designsystem.Palette
import life.lifeos.core.designsystem.SearchField
import life.lifeos.core.designsystem.Spacing
import life.lifeos.core.designsystem.TextStyle
import life.lifeos.core.designsystem.icons.IconName
import life.lifeos.core.designsystem.LocalOnSurface
import life.lifeos.core.designsystem.LocalSheetKind
import life.lifeos.core.designsystem.text
import life.lifeos.core.strings.StringKeys

/**
 * Number of rows that caps the contact list when the group step shows inside a sheet; in full
 * screen the cap is 20 rows.
 */
private const val VISIBLE_CONTACTS = 5

@Composable
internal fun FindStep(state: NewChatState, model: NewChatModel) {
    // Outside a sheet the step takes the whole screen.
    val fill = LocalSheetKind.current == null
    // fillMaxSize versus fillMaxWidth decides whether the action bar is pushed to the bottom of
    // the screen.
    Column(modifier = if (fill) Modifier.fillMaxSize() else Modifier.fillMaxWidth()) {
        // weight(1f, fill) lets the form take the leftover height; with fill false inside a sheet
        // it may stay shorter, so the bar sits right under the fields.
        Column(
            modifier = Modifier
                .weight(1f, fill)
                .padding(Spacing.step4),
            verticalArrangement = Arrangement.spacedBy(Spacing.step3),
        ) {
            LabeledField(
                label = text(StringKeys.telegramListFindLabel),
                hint = text(StringKeys.telegramListFindHint),
            ) {
                // The field shows state.error, and the submit below stays disabled until the
                // address has non-blank text.
                LifeOSTextField(
                    text(StringKeys.telegramListFindLabel),
                    state.address,
                    FindAddressAction(model),
                    "telegram-find-input",
                    error = state.error,
                    enabled = !state.busy,
                )
            }
        }
        // LocalOnSurface is set to true only around the action bar, so the fields above keep the
        // default value.
        CompositionLocalProvider(LocalOnSurface provides true) {
            ActionBar(
                ActionBarItem(
                    text(StringKeys.telegramListFindSubmit),
                    "telegram-find-submit",
                    FindAction(model),
                    IconName.SEARCH,
                ),
                busy = state.busy,
                enabled = state.address.isNotBlank(),
            )
        }
    }
}

@Composable
internal fun GroupStep(
    state: NewChatState,
    model: NewChatModel,
    avatar: (TelegramContact) -> AvatarContent,
) {
    // Only a Ready contacts state yields rows; any other state gives an empty list, which leaves
    // just the header item.
    val contacts = (state.contacts as? Contacts.Ready)?.contacts.orEmpty()
    // Filtering reruns on each recomposition against state.filter, so typing into the search field
    // shrinks both filtered and the item count.
    val filtered = contacts.filter { matches(it, state.filter) }
    val fill = LocalSheetKind.current == null
    Column(modifier = if (fill) Modifier.fillMaxSize() else Modifier.fillMaxWidth()) {
        Column(
            modifier = Modifier.padding(
                start = Spacing.step4,
                top = Spacing.step2,
                end = Spacing.step4,
                bottom = Spacing.step4,
            ),
            verticalArrangement = Arrangement.spacedBy(Spacing.step2),
        ) {
            LabeledField(label = text(StringKeys.telegramListGroupName)) {
                LifeOSTextField(
                    text(StringKeys.telegramListGroupName),
                    state.title,
                    GroupTitleAction(model),
                    "telegram-group-name",
                    enabled = !state.busy,
                )
            }
            // The caption shows the number of chosen members against a limit of 20, for example
            // count 3 with limit 20. The limit is only passed to the string here.
            LifeOSText(
                text(StringKeys.telegramListGroupChosen, mapOf("count" to state.members.size, "limit" to 20)),
                TextStyle.CaptionRegular,
                Modifier.testTag("telegram-group-chosen"),
                Palette.inkMuted,
            )
            // While a create request is busy, a loading status appears above the filter.
            if (state.busy) {
                InlineStatus(
                    text(StringKeys.telegramCreateChannelCreating),
                    tone = InlineStatusTone.Loading,
                )
            }
            // The error is shown with the tone held in state, so the same slot can carry different
            // tones.
            state.error?.let {
                InlineStatus(it, Modifier.testTag("telegram-group-error"), tone = state.errorTone)
            }
        }
        SearchField(
            text(StringKeys.telegramListNewChatFilter),
            state.filter,
            model::filter,
            "telegram-group-filter",
            Modifier.padding(horizontal = Spacing.step4, vertical = Spacing.step2),
        )
        // In full screen, weight fills the leftover height and the cap is 20 rows. In a sheet the
        // cap is VISIBLE_CONTACTS rows, for example 5 × rowMaxHeight plus topBarHeight / 2.
        LazyColumn(
            modifier = Modifier
                .weight(1f, fill)
                // Caps the list at a fixed number of rows plus half a top bar.
                .heightIn(
                    max = Metrics.rowMaxHeight * (if (fill) 20 else VISIBLE_CONTACTS) + Metrics.topBarHeight / 2,
                )
                .testTag("telegram-group-members"),
        ) {
            // The header is a fixed first item with its own key, so it stays above the rows even
            // when the filter leaves none.
            item(key = "contacts-head", content = formStepsContactsHeader)
            val memberRow = GroupStepMemberRow(filtered, state, avatar, model)
            // Item count, keys and content types all derive from the same filtered list, and keys
            // come from each contact's peer, so rows keep their identity when the filter changes.
            items(filtered.size, key = GroupStepKeyAt({ it.peer }, filtered), contentType = GroupStepTypeAt(GroupStepNoKey, filtered)) { index ->
                memberRow(this, index)
            }
        }
        CompositionLocalProvider(LocalOnSurface provides true) {
            ActionBar(
                ActionBarItem(
                    text(StringKeys.telegramListGroupSubmit),
                    "telegram-group-submit",
                    CreateGroupAction(model),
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
    // form is the snapshot from this composition. Each field handler copies it with one field
    // replaced, so the other two fields keep their current values.
    val form = state.form
    val fill = LocalSheetKind.current == null
    Column(modifier = if (fill) Modifier.fillMaxSize() else Modifier.fillMaxWidth()) {
        Column(
            modifier = Modifier
                .weight(1f, fill)
                .padding(Spacing.step4),
            verticalArrangement = Arrangement.spacedBy(Spacing.step3),
        ) {
            LabeledField(
                label = text(StringKeys.telegramListContactPhone),
                hint = text(StringKeys.telegramListContactPhoneHint),
            ) {
                // The phone keyboard type is only an input hint; any text typed still reaches
                // model.form unchanged.
                LifeOSTextField(
                    text(StringKeys.telegramListContactPhone),
                    form.phone,
                    { model.form(form.copy(phone = it)) },
                    "telegram-contact-phone",
                    keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Phone),
                    enabled = !state.busy,
                )
            }
            LabeledField(label = text(StringKeys.telegramListContactFirstName)) {
                LifeOSTextField(
                    text(StringKeys.telegramListContactFirstName),
                    form.firstName,
                    { model.form(form.copy(firstName = it)) },
                    "telegram-contact-first-name",
                    enabled = !state.busy,
                )
            }
            LabeledField(label = text(StringKeys.telegramListContactLastName)) {
                LifeOSTextField(
                    text(StringKeys.telegramListContactLastName),
                    form.lastName,
                    { model.form(form.copy(lastName = it)) },
                    "telegram-contact-last-name",
                    enabled = !state.busy,
                )
            }
            // Errors use the tone from state, as in the group step, but there is no separate
            // loading status here.
            state.error?.let {
                InlineStatus(it, Modifier.testTag("telegram-contact-error"), tone = state.errorTone)
            }
        }
        CompositionLocalProvider(LocalOnSurface provides true) {
            // Submit follows state.contactReady, and the bar's busy flag is the only progress sign
            // shown in this step.
            ActionBar(
                ActionBarItem(
                    text(StringKeys.telegramListContactSubmit),
                    "telegram-contact-submit",
                    AddContactAction(model),
                    IconName.PLUS,
                ),
                busy = state.busy,
                enabled = state.contactReady,
            )
        }
    }
}
