package life.lifeos.feature.settings.storage

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.padding
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.testTag
import life.lifeos.core.designsystem.Haptic
import life.lifeos.core.designsystem.HapticOnChange
import life.lifeos.core.designsystem.LifeOSText
import life.lifeos.core.designsystem.ListRow
import life.lifeos.core.designsystem.LocalLocalizer
import life.lifeos.core.designsystem.Palette
import life.lifeos.core.designsystem.RowLeading
import life.lifeos.core.designsystem.RowTone
import life.lifeos.core.designsystem.RowTrailing
import life.lifeos.core.designsystem.SectionCard
import life.lifeos.core.designsystem.SelectionRow
import life.lifeos.core.designsystem.Spacing
import life.lifeos.core.designsystem.TextStyle
import life.lifeos.core.designsystem.icons.IconName
import life.lifeos.core.designsystem.text
import life.lifeos.core.featurekit.storage.StorageScope
import life.lifeos.core.featurekit.storage.StorageUsage
import life.lifeos.core.strings.StringKeys
import life.lifeos.core.sync.CacheKind
import life.lifeos.core.sync.MediaRetention

/** The byte breakdown: a total plus, once counted, one row per [CacheKind]. While the usage
 *  is still being counted the total reads as "counting" rather than as zero; when counting
 *  failed, tapping the total retries. */
@Composable
fun UsageSection(usage: StorageModel.Usage, actions: StorageActions) {
    val localizer = LocalLocalizer.current
    SectionCard(Modifier.testTag("settings-storage-usage"), title = text(StringKeys.nativeSettingsStorageUsageTitle)) {
        // The total is tappable only after a failed count. While counting, or once counted, takeIf
        // yields null, so onClick is null.
        ListRow(
            text(StringKeys.nativeSettingsStorageUsageTotal),
            testId = "settings-storage-total",
            onClick = actions.retry.takeIf { usage is StorageModel.Usage.Failed },
            leading = RowLeading.Icon(IconName.STORAGE),
            trailing = RowTrailing.Value(caption(usage) { StorageSize.caption(it.total, localizer) }),
        )
        // Per-kind rows appear only once the usage is counted, so while counting or after a
        // failure the card holds just the total row.
        if (usage is StorageModel.Usage.Counted) {
            // Rows follow the declaration order of CacheKind, and each test tag takes the kind's
            // rawValue. remember keeps one click lambda per kind until actions changes.
            CacheKind.entries.forEach { kind ->
                ListRow(
                    text(kind.titleKey),
                    testId = "settings-storage-kind-${kind.rawValue}",
                    onClick = remember(actions, kind) { { actions.ask(StorageScope.Kind(kind)) } },
                    leading = RowLeading.Icon(kind.icon),
                    trailing = RowTrailing.Value(StorageSize.caption(usage.usage.bytes(kind), localizer)),
                )
            }
        }
    }
}

/** The two destructive rows. Neither clears anything itself; each hands its scope to
 *  [StorageActions.ask], and both carry the Danger tone. */
@Composable
fun ClearSection(actions: StorageActions) {
    SectionCard(Modifier.testTag("settings-storage-clear")) {
        // Both rows go through the same ask call and differ only in the scope they pass.
        ListRow(
            text(StringKeys.nativeSettingsStorageClearCache),
            testId = "settings-storage-clear-cache",
            onClick = remember(actions) { { actions.ask(StorageScope.Cache) } },
            tone = RowTone.Danger,
        )
        ListRow(
            text(StringKeys.nativeSettingsStorageClearAll),
            testId = "settings-storage-clear-all",
            onClick = remember(actions) { { actions.ask(StorageScope.Everything) } },
            tone = RowTone.Danger,
        )
    }
}

/** How long media is kept: one selectable row per [MediaRetention.Period], with a hint
 *  underneath. */
@Composable
fun KeepMediaSection(period: MediaRetention.Period, actions: StorageActions) {
    HapticOnChange(Haptic.Selection, period)
    ChoiceSection(
        testId = "settings-storage-keep",
        title = text(StringKeys.nativeSettingsStorageKeepMediaTitle),
        hint = text(StringKeys.nativeSettingsStorageKeepMediaHint),
    ) {
        MediaRetention.Period.entries.forEach { choice ->
            SelectionRow(
                text(choice.titleKey),
                selected = period == choice,
                testId = "settings-storage-keep-${choice.rawValue}",
                onClick = remember(actions, choice) { { actions.keep(choice) } },
            )
        }
    }
}

/** The cache's size limit: one selectable row per entry of [StorageModel.LIMITS]. The last
 *  entry is tagged as unlimited, the others by their size in GiB. */
@Composable
fun CacheLimitSection(limit: Long, actions: StorageActions) {
    val localizer = LocalLocalizer.current
    HapticOnChange(Haptic.Selection, limit)
    ChoiceSection(
        testId = "settings-storage-limit",
        title = text(StringKeys.nativeSettingsStorageCacheLimitTitle),
        hint = text(StringKeys.nativeSettingsStorageCacheLimitHint),
    ) {
        // The id is the limit in whole GiB, since 1_073_741_824 is 2^30 bytes, so 2_147_483_648
        // gives "2". Integer division drops any remainder, so a limit of 1.5 GiB would share the
        // tag "1". The last entry is always tagged "unlimited", whatever its value.
        StorageModel.LIMITS.forEach { choice ->
            val id = if (choice == StorageModel.LIMITS.last()) "unlimited" else "${choice / 1_073_741_824L}"
            SelectionRow(
                StorageSize.limit(choice, localizer),
                selected = limit == choice,
                testId = "settings-storage-limit-$id",
                onClick = remember(actions, choice) { { actions.limit(choice) } },
            )
        }
    }
}

/** The history: its size on a single clear row, which asks for the [StorageScope.History]
 *  scope. */
@Composable
fun HistorySection(usage: StorageModel.Usage, actions: StorageActions) {
    val localizer = LocalLocalizer.current
    ChoiceSection(
        testId = "settings-storage-history",
        title = text(StringKeys.nativeSettingsStorageHistoryTitle),
        hint = text(StringKeys.nativeSettingsStorageHistoryHint),
    ) {
        // Unlike the total, this row always asks for its scope, whatever the usage state. Only its
        // caption switches to the counting or failed text.
        ListRow(
            text(StringKeys.nativeCommonClear),
            testId = "settings-storage-history-clear",
            onClick = remember(actions) { { actions.ask(StorageScope.History) } },
            trailing = RowTrailing.Value(caption(usage) { StorageSize.caption(it.bytes(StorageScope.History), localizer) }),
            tone = RowTone.Danger,
        )
    }
}

/** A titled card of rows with a hint beneath it. */
@Composable
private fun ChoiceSection(testId: String, title: String, hint: String, rows: @Composable ColumnScope.() -> Unit) {
    Column(verticalArrangement = Arrangement.spacedBy(Spacing.step2)) {
        // The hint sits outside the card, Spacing.step2 below it.
        SectionCard(Modifier.testTag(testId), title = title, content = rows)
        LifeOSText(hint, TextStyle.Label, Modifier.padding(horizontal = Spacing.step1), color = Palette.inkMuted)
    }
}

/** The usage's caption: a counting or failed text, or [counted] applied to the counted usage. */
@Composable
private fun caption(usage: StorageModel.Usage, counted: (StorageUsage) -> String): String = when (usage) {
    // The when has no else branch, so a new Usage state won't compile until it gets a caption
    // here.
    StorageModel.Usage.Counting -> text(StringKeys.nativeSettingsStorageUsageCounting)
    StorageModel.Usage.Failed -> text(StringKeys.nativeSettingsStorageUsageFailed)
    is StorageModel.Usage.Counted -> counted(usage.usage)
}
