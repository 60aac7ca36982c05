/*
 * Renders the settings sheet for one Telegram chat: the sheet wraps a scrolling body that always
 * shows an avatar header, then branches on the profile load state into a loading status, an error
 * banner or the full ready body. The ready body keeps two pieces of local state, the action
 * awaiting confirmation and whether the mute duration picker is open. Every chosen action reaches
 * controls.act together with a ChatActionChoice. Block, clear, leave and delete first pass through
 * Confirmation, whose texts come from confirmKeys; clear and delete may add a revoke checkbox,
 * while unmute, unblock and mute are dispatched directly.
 */
package life.lifeos.feature.telegramchat.view

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import life.lifeos.core.contracts.TelegramChatAction
import life.lifeos.core.contracts.TelegramChatProfile
import life.lifeos.core.contracts.TelegramDialog
import life.lifeos.core.contracts.TelegramPeerKind
import life.lifeos.core.designsystem.AvatarContent
import life.lifeos.core.designsystem.AvatarSize
import life.lifeos.core.designsystem.AvatarStamp
import life.lifeos.core.designsystem.Banner
import life.lifeos.core.designsystem.BannerAction
import life.lifeos.core.designsystem.BannerTone
import life.lifeos.core.designsystem.ConfirmDialog
import life.lifeos.core.designsystem.DialogAction
import life.lifeos.core.designsystem.DialogOption
import life.lifeos.core.designsystem.DialogText
import life.lifeos.core.designsystem.InlineStatus
import life.lifeos.core.designsystem.InlineStatusTone
import life.lifeos.core.designsystem.LifeOSSheet
import life.lifeos.core.designsystem.LifeOSText
import life.lifeos.core.designsystem.ListRow
import life.lifeos.core.designsystem.LocalLocalizer
import life.lifeos.core.designsystem.Palette
import life.lifeos.core.designsystem.RowLeading
import life.lifeos.core.designsystem.RowTone
import life.lifeos.core.designsystem.RowTrailing
import life.lifeos.core.designsystem.SectionCard
import life.lifeos.core.designsystem.SheetHead
import life.lifeos.core.designsystem.Spacing
import life.lifeos.core.designsystem.TextStyle
import life.lifeos.core.designsystem.text
import life.lifeos.core.designsystem.icons.IconName
import life.lifeos.core.featurekit.MuteDurationSheet
import life.lifeos.core.featurekit.muteEndText
import life.lifeos.core.featurekit.rememberTimeFormat
import life.lifeos.core.featurekit.telegram.ChatCommand
import life.lifeos.core.featurekit.telegram.ChatCommands
import life.lifeos.core.strings.StringKey
import life.lifeos.core.strings.StringKeys
import life.lifeos.core.telegram.ChatActionChoice
import life.lifeos.core.telegram.TelegramChatMute
import life.lifeos.feature.telegramchat.logic.ChatSubtitles
import life.lifeos.feature.telegramchat.model.ProfileView

/**
 * 聊天设置面板 —— 以 [LifeOSSheet] 承载，正文见 [ChatProfileBody]。
 */
@Composable
internal fun ChatProfileSheet(
    view: ProfileView,
    dialog: TelegramDialog,
    avatar: AvatarContent,
    controls: ProfileControls,
 ) {
    // Dismissing the sheet calls the same controls.exits.close callback that the search and call
    // rows invoke before leaving.
    LifeOSSheet(
        onDismiss = controls.exits.close,
        head = SheetHead(title = text(StringKeys.telegramChatProfileLabel, mapOf("name" to dialog.title))),
    ) {
        // The sheet title always uses dialog.title, while Head inside the body may show the loaded
        // profile title instead.
        ChatProfileBody(view, dialog, avatar, controls)
    }
}

/**
 * 设置面板正文 —— head + 主体。
 */
@Suppress("LongParameterList")
@Composable
internal fun ChatProfileBody(
    view: ProfileView,
    dialog: TelegramDialog,
    avatar: AvatarContent,
    controls: ProfileControls,
) {
    // Vertical scrolling lets the ready body, with its facts, action rows and management sections,
    // exceed the sheet height.
    Column(
        modifier = Modifier.fillMaxWidth().verticalScroll(rememberScrollState()).testTag("telegram-profile"),
        verticalArrangement = Arrangement.spacedBy(Spacing.step3),
        horizontalAlignment = Alignment.Start,
    ) {
        // Head is drawn before the state branch, so the avatar and title stay visible while the
        // profile is loading or has failed.
        Head(view, dialog, avatar)
        when (view) {
            ProfileView.Loading -> InlineStatus(
                text = text(StringKeys.telegramChatProfileLoading),
                modifier = Modifier.testTag("telegram-profile-loading"),
                tone = InlineStatusTone.Loading,
            )
            is ProfileView.Failed -> FailedBody(view, controls.retry)
            is ProfileView.Ready -> ReadyBody(view, dialog, controls)
        }
    }
}

/** 头像 + 标题 + 副文。有详情时副文示其状况，否则用会话摘要。*/
@Composable
private fun Head(
    view: ProfileView,
    dialog: TelegramDialog,
    avatar: AvatarContent,
) {
    // The safe cast gives null for Loading and Failed, so the title falls back to dialog.title and
    // the subtitle falls back to the chat summary.
    val profile = (view as? ProfileView.Ready)?.profile
    Column(
        modifier = Modifier.fillMaxWidth(),
        verticalArrangement = Arrangement.spacedBy(Spacing.step1),
        horizontalAlignment = Alignment.CenterHorizontally,
    ) {
        AvatarStamp(avatar, size = AvatarSize.Hero)
        LifeOSText(
            text = profile?.title ?: dialog.title,
            style = TextStyle.Title,
            color = Palette.ink,
            textAlign = TextAlign.Center,
        )
        // A null subtitle omits the line entirely rather than leaving an empty text slot.
        val sub = subtitleOf(profile, dialog)
        if (sub != null) {
            LifeOSText(
                text = sub,
                style = TextStyle.BodyS,
                modifier = Modifier.testTag("telegram-profile-sub"),
                color = Palette.inkSecondary,
            )
        }
    }
}

/**
 * 副文 —— 有在线状况时示之；有成员数时示成员数（附在线数）；否则回落到会话摘要。
 */
@Composable
private fun subtitleOf(
    profile: TelegramChatProfile?,
    dialog: TelegramDialog,
): String? {
    // The time format is needed only by the presence and summary branches, which pass it to
    // ChatSubtitles.
    val format = rememberTimeFormat()
    // Presence wins over the member count: a profile that has both shows only presence.
    val members = profile?.members
    return when {
        // 在线状况，与会话列表同制。
        profile?.presence != null ->
            ChatSubtitles.of(dialog = dialog, typists = emptyList(), presence = profile.presence, format = format).text
        // 成员数（附在线数）。
        members != null -> {
            // Example: members 120 and online 5 give the member text, a comma, then the online
            // text; with online 0 or null only the member text is returned.
            val memberText = text(StringKeys.telegramChatProfileMembers, mapOf("count" to members))
            // takeIf drops zero and negative counts, so an online suffix of zero is never shown.
            val online = profile?.online?.takeIf { it > 0 }
            if (online != null) {
                "$memberText, ${text(StringKeys.telegramChatProfileOnline, mapOf("count" to online))}"
            } else {
                memberText
            }
        }
        // 无详情：会话摘要。
        else -> ChatSubtitles.of(dialog = dialog, typists = emptyList(), presence = null, format = format).text
    }
}

/** 拿详情失败 —— 告败语；可重试时带重试钮。 */
@Composable
private fun FailedBody(
    view: ProfileView.Failed,
    retry: () -> Unit,
) {
    // The retry action is attached only when mayRetry is true; otherwise takeIf yields null and
    // the banner has no button.
    Banner(
        view.text,
        "telegram-profile-error",
        tone = BannerTone.Error,
        action = BannerAction(title = text(StringKeys.commonRetry), testId = "telegram-profile-retry", onClick = retry).takeIf { view.mayRetry },
    )
}

/**
 * 详情已到 —— 事实行、动作区、管理区，及待确认动作与免打扰时长选择。
 */
@Composable
private fun ReadyBody(
    view: ProfileView.Ready,
    dialog: TelegramDialog,
    controls: ProfileControls,
) {
    // In the Ready state the profile is present, so the rows below read its fields without null
    // checks.
    val profile = view.profile
    // 待确认的动作 —— 屏蔽 / 清空 / 离开 / 删除须先确认再分派。
    var confirming by remember { mutableStateOf<TelegramChatAction?>(null) }
    // 免打扰时长选择中。
    var choosingMute by remember { mutableStateOf(false) }
    // 静音期满按此刻计算。
    val format = rememberTimeFormat()
    // now is read once per composition, so the mute label, icon, click branch and end text are all
    // computed from the same instant.
    val now = format.now
    // An error from the last action appears above the facts while the loaded profile stays on
    // screen.
    view.failure?.let {
        InlineStatus(text = it, modifier = Modifier.testTag("telegram-profile-action-error"), tone = InlineStatusTone.Error)
    }
    // Facts renders nothing when the profile has no username, phone, about text or https link.
    Facts(profile)
    SectionCard(modifier = Modifier.padding(horizontal = Spacing.step4)) {
        ProfileCallRows(calls = controls.exits.calls, close = controls.exits.close)
        // 查找 —— 先收面板再开会话内搜索。
        ListRow(
            title = text(StringKeys.telegramChatSearchOpen),
            testId = "telegram-profile-search",
            onClick = { controls.exits.close(); controls.exits.search() },
            leading = RowLeading.Icon(IconName.SEARCH),
        )
        // 免打扰 —— 已静音则直接解除，否则弹出时长选择；副标为静音截止。
        val mute = TelegramChatMute.of(profile)
        // muted decides the row label, the bell icon and whether a click unmutes or opens the
        // picker.
        val muted = mute.isMuted(now)
        val muteLabel = text(if (muted) StringKeys.telegramChatProfileUnmute else StringKeys.telegramChatProfileMute)
        // With no mute end the trailing slot becomes RowTrailing.None; the localizer is read here
        // because this code runs inside composition.
        val muteEnd = mute.muteEnd(now)?.let { LocalLocalizer.current.muteEndText(it, now, format) }
        ListRow(
            title = muteLabel,
            testId = "telegram-profile-mute",
            onClick = {
                if (muted) {
                    // Unmuting needs no confirmation and is sent with a default ChatActionChoice.
                    controls.act(TelegramChatAction.Unmute, ChatActionChoice())
                } else {
                    // This only opens MuteDurationSheet below; no mute action is sent until a
                    // duration is picked.
                    choosingMute = true
                }
            },
            trailing = muteEnd?.let { RowTrailing.Value(it) } ?: RowTrailing.None,
            leading = RowLeading.Icon(if (muted) IconName.BELL_OFF else IconName.BELL),
            // 动作进行中禁用。
            enabled = !view.busy,
        )
        // 屏蔽 —— 仅用户与机器人；已屏蔽则直接解除，屏蔽须先确认。
        if (dialog.kind.isPerson()) {
            // Unblocking is dispatched at once, while blocking only sets confirming, which makes
            // Confirmation render with the Block keys.
            val blocked = profile.blocked
            ListRow(
                title = text(if (blocked) StringKeys.telegramChatProfileUnblock else StringKeys.telegramChatProfileBlock),
                testId = "telegram-profile-block",
                onClick = {
                    if (blocked) {
                        controls.act(TelegramChatAction.Unblock, ChatActionChoice())
                    } else {
                        confirming = TelegramChatAction.Block
                    }
                },
                leading = RowLeading.Icon(IconName.CLOSE),
                tone = if (blocked) RowTone.Default else RowTone.Danger,
                enabled = !view.busy,
            )
        }
        // 清空聊天记录 —— 频道除外。
        if (dialog.kind != TelegramPeerKind.Channel) {
            // Clearing never dispatches directly; it always goes through the confirmation dialog,
            // which may offer revoke.
            ListRow(
                title = text(StringKeys.nativeTelegramListMenuClear),
                testId = "telegram-profile-clear",
                onClick = { confirming = TelegramChatAction.Clear },
                leading = RowLeading.Icon(IconName.TRASH),
                tone = RowTone.Danger,
                enabled = !view.busy,
            )
        }
        // 离开 —— 非个人会话且为成员时。
        if (!dialog.kind.isPerson() && profile.member) {
            // Leave is offered only for chats that are not a user or bot and only while
            // profile.member is true.
            ListRow(
                title = text(StringKeys.telegramChatProfileLeave),
                testId = "telegram-profile-leave",
                onClick = { confirming = TelegramChatAction.Leave },
                leading = RowLeading.Icon(IconName.LOGOUT),
                tone = RowTone.Danger,
                enabled = !view.busy,
            )
        }
        // 删除聊天。
        ListRow(
            title = text(StringKeys.telegramChatProfileDelete),
            testId = "telegram-profile-delete",
            onClick = { confirming = TelegramChatAction.Delete },
            leading = RowLeading.Icon(IconName.TRASH),
            tone = RowTone.Danger,
            enabled = !view.busy,
        )
    }
    // The management section receives busy, so its rows can follow the same in-progress state as
    // the rows above.
    ProfileManageSection(profile = profile, busy = view.busy, manage = controls.exits.manage)
    // 群组管理 —— 仅当有群控件时。
    controls.group?.let { TelegramGroupSection(dialog, it) }
    // 确认对话框；清空与删除带撤回选项。
    confirming?.let { action ->
        val revoke = ChatCommands.revokeOf(
            if (action == TelegramChatAction.Clear) ChatCommand.Clear else ChatCommand.Delete,
            dialog,
        ).takeIf { action == TelegramChatAction.Clear || action == TelegramChatAction.Delete }
        // For Block and Leave, revokeOf still runs with ChatCommand.Delete, but takeIf discards
        // its result, so revoke is null and no checkbox appears; the checkbox value comes back as
        // revoked inside ChatActionChoice.
        Confirmation(
            ask = ProfileAsk(action, name = dialog.title, revoke = revoke),
            onCancel = { confirming = null },
            onConfirm = { revoked -> controls.act(action, ChatActionChoice(revoke = revoked)) },
        )
    }
    // 免打扰时长选择。
    if (choosingMute) {
        // The picked duration travels in ChatActionChoice.duration; the picker closes through
        // onDismiss, which resets choosingMute.
        MuteDurationSheet(
            onPick = { duration ->
                controls.act(TelegramChatAction.Mute, ChatActionChoice(duration = duration))
            },
            onDismiss = { choosingMute = false },
        )
    }
}

/**
 * 详情事实行 —— 用户名、电话、简介与链接；全无则不呈。
 */
@Composable
private fun Facts(profile: TelegramChatProfile) {
    // 链接仅在以 `https://` 开头时呈现。
    val facts =
        listOfNotNull(
            profile.username?.let { StringKeys.telegramChatProfileUsername to "@$it" },
            profile.phone?.let { StringKeys.telegramChatProfilePhone to it },
            profile.about?.let { StringKeys.telegramChatProfileAbout to it },
            profile.link?.takeIf { it.startsWith("https://") }?.let { StringKeys.telegramChatProfileLink to it },
        )
    // Returning early avoids drawing an empty padded column when no fact applies.
    if (facts.isEmpty()) return
    Column(
        modifier =
            Modifier.fillMaxWidth().padding(start = Spacing.step4, top = 0.dp, end = Spacing.step4, bottom = Spacing.step3),
        verticalArrangement = Arrangement.spacedBy(Spacing.step3),
        horizontalAlignment = Alignment.Start,
    ) {
        // Facts keep the fixed order username, phone, about, link, and each pair is split into its
        // label key and displayed value.
        facts.forEach { (labelKey, value) ->
            Column(
                modifier = Modifier.testTag("telegram-profile-fact"),
                verticalArrangement = Arrangement.spacedBy(Spacing.section),
                horizontalAlignment = Alignment.Start,
            ) {
                // The label key is resolved at render time, and the value is shown as it is, apart
                // from the @ prefix added to usernames.
                LifeOSText(text = text(labelKey), style = TextStyle.Caption, color = Palette.inkSecondary)
                LifeOSText(text = value, style = TextStyle.Body, color = Palette.ink)
            }
        }
    }
}

/**
 * 确认对话框 —— 无确认文案的动作不呈；有撤回选项时可勾选，勾选后正文换为撤回说明。
 * 确认时先收起再分派。
 */
@Composable
private fun Confirmation(
    ask: ProfileAsk,
    onCancel: () -> Unit,
    onConfirm: (Boolean) -> Unit,
) {
    // Actions that confirmKeys does not map return here before any state is remembered, so nothing
    // is drawn.
    val keys = confirmKeys(ask.action) ?: return
    // The chat title is bound to both the name and title placeholders, so either placeholder in a
    // key receives it.
    val params = mapOf("name" to ask.name, "title" to ask.name)
    // Keying remember on the action resets the checkbox to unticked whenever a different action is
    // being confirmed.
    var revoke by remember(ask.action) { mutableStateOf(false) }
    val option = ask.revoke
    // Example: Delete with a revoke option and the box ticked shows option.body; unticked, or with
    // no option, it shows the action's own body key.
    val body = if (revoke && option != null) option.body else keys.second
    ConfirmDialog(
        DialogText(text(keys.first, params), text(body, params)),
        DialogAction(
            text(keys.third),
            "telegram-profile-confirm-action",
            {
                // onCancel runs first and clears confirming, which removes the dialog; onConfirm
                // then dispatches with the revoke value current at the moment of the click.
                onCancel()
                onConfirm(revoke)
            },
            true,
        ),
        DialogAction(text(StringKeys.commonCancel), "telegram-profile-confirm-cancel", onCancel),
        option = option?.let {
            // Toggling the checkbox updates the local revoke state, which on the next
            // recomposition also switches the body text above.
            DialogOption(
                text(it.label, params),
                revoke,
                "telegram-profile-confirm-revoke",
                { checked -> revoke = checked },
                IconName.USERS,
            )
        },
    )
}

/**
 * 确认对话框的标题、正文与确认钮文案键；无需确认的动作为 null。
 */
private fun confirmKeys(action: TelegramChatAction): Triple<StringKey, StringKey, StringKey>? =
    when (action) {
        // Each Triple holds the title, body and confirm button keys in that order; Block, Leave
        // and Delete reuse their row labels as the button text.
        TelegramChatAction.Block ->
            Triple(StringKeys.telegramChatProfileBlockTitle, StringKeys.telegramChatProfileBlockBody, StringKeys.telegramChatProfileBlock)
        TelegramChatAction.Leave ->
            Triple(StringKeys.telegramChatProfileLeaveTitle, StringKeys.telegramChatProfileLeaveBody, StringKeys.telegramChatProfileLeave)
        TelegramChatAction.Delete ->
            Triple(StringKeys.telegramChatProfileDeleteTitle, StringKeys.telegramChatProfileDeleteBody, StringKeys.telegramChatProfileDelete)
        // Clear uses the chat list's confirmation keys instead of profile-specific ones.
        TelegramChatAction.Clear ->
            Triple(StringKeys.nativeTelegramListClearConfirmTitle, StringKeys.nativeTelegramListClearConfirmBody, StringKeys.nativeTelegramListClearConfirm)
        else -> null
    }

/** 用户或机器人。 */
private fun TelegramPeerKind.isPerson(): Boolean = this == TelegramPeerKind.User || this == TelegramPeerKind.Bot
