/*
 * Maps storage cache kinds, media retention periods and clear scopes to localized string keys and
 * icons, and builds the confirmation dialog shown before storage is cleared. StorageClearDialog
 * uses clearBodies and CacheKind.titleKey to assemble its title and message, then passes the
 * caller's confirm and cancel callbacks and the busy flag through to ConfirmDialog.
 */
package life.lifeos.feature.settings.storage

import androidx.compose.runtime.Composable
import life.lifeos.core.designsystem.ConfirmDialog
import life.lifeos.core.designsystem.DialogAction
import life.lifeos.core.designsystem.DialogText
import life.lifeos.core.designsystem.icons.IconName
import life.lifeos.core.designsystem.text
import life.lifeos.core.featurekit.storage.StorageScope
import life.lifeos.core.strings.StringKey
import life.lifeos.core.strings.StringKeys
import life.lifeos.core.sync.CacheKind
import life.lifeos.core.sync.MediaRetention

/**
 * The when has no else branch, so a new CacheKind value will not compile until it is given a key
 * here. StorageClearDialog also uses this key to name the kind in its title.
 */
val CacheKind.titleKey: StringKey
    get() = when (this) {
        CacheKind.LifeosHistory -> StringKeys.nativeSettingsStorageKindLifeosHistory
        CacheKind.Mail -> StringKeys.nativeSettingsStorageKindMail
        CacheKind.Telegram -> StringKeys.nativeSettingsStorageKindTelegram
        CacheKind.Photos -> StringKeys.nativeSettingsStorageKindPhotos
        CacheKind.Videos -> StringKeys.nativeSettingsStorageKindVideos
        CacheKind.Files -> StringKeys.nativeSettingsStorageKindFiles
        CacheKind.Audio -> StringKeys.nativeSettingsStorageKindAudio
        CacheKind.Sites -> StringKeys.nativeSettingsStorageKindSites
        CacheKind.Other -> StringKeys.nativeSettingsStorageKindOther
    }

/**
 * Gives each retention period the label key for its keep-media option.
 */
val MediaRetention.Period.titleKey: StringKey
    get() = when (this) {
        MediaRetention.Period.ThreeDays -> StringKeys.nativeSettingsStorageKeepMediaThreeDays
        MediaRetention.Period.Week -> StringKeys.nativeSettingsStorageKeepMediaWeek
        MediaRetention.Period.Month -> StringKeys.nativeSettingsStorageKeepMediaMonth
        MediaRetention.Period.Forever -> StringKeys.nativeSettingsStorageKeepMediaForever
    }

/**
 * Gives each cache kind its row icon; like titleKey, it must cover every kind.
 */
val CacheKind.icon: IconName
    get() = when (this) {
        CacheKind.LifeosHistory -> IconName.CHATS
        CacheKind.Mail -> IconName.MAIL
        CacheKind.Telegram -> IconName.TELEGRAM
        CacheKind.Photos -> IconName.IMAGE
        CacheKind.Videos -> IconName.VIDEO
        CacheKind.Files -> IconName.FILE_DOCUMENT
        CacheKind.Audio -> IconName.FILE_AUDIO
        CacheKind.Sites -> IconName.SITE
        CacheKind.Other -> IconName.FILES
    }

/**
 * Lists the paragraph keys for the clear dialog's message, in display order: the cache paragraph
 * always comes before the history paragraph. Everything and Telegram get both, so their message
 * has two paragraphs.
 */
val StorageScope.clearBodies: List<StringKey>
    get() = when (this) {
        StorageScope.Cache -> listOf(StringKeys.nativeSettingsStorageClearBody)
        StorageScope.History -> listOf(StringKeys.nativeSettingsStorageHistoryClearBody)
        StorageScope.Everything -> listOf(
            StringKeys.nativeSettingsStorageClearBody,
            StringKeys.nativeSettingsStorageHistoryClearBody,
        )
        is StorageScope.Kind -> when (kind) {
            CacheKind.Telegram -> listOf(
                StringKeys.nativeSettingsStorageClearBody,
                StringKeys.nativeSettingsStorageHistoryClearBody,
            )
            // These two kinds show only the history paragraph, like the History scope. Every other
            // kind falls to else and shows only the cache paragraph.
            CacheKind.LifeosHistory, CacheKind.Mail -> {
                listOf(StringKeys.nativeSettingsStorageHistoryClearBody)
            }
            else -> listOf(StringKeys.nativeSettingsStorageClearBody)
        }
    }

/**
 * The busy flag is passed only to the confirm action; the cancel action never receives it.
 */
@Composable
fun StorageClearDialog(
    scope: StorageScope,
    busy: Boolean,
    confirm: () -> Unit,
    cancel: () -> Unit,
) {
    // For a single kind, the kind's localized name is filled into the title's "kind" placeholder.
    val title = when (scope) {
        StorageScope.Cache -> text(StringKeys.nativeSettingsStorageClearCacheTitle)
        StorageScope.History -> text(StringKeys.nativeSettingsStorageHistoryClearTitle)
        StorageScope.Everything -> text(StringKeys.nativeSettingsStorageClearAllTitle)
        is StorageScope.Kind -> text(
            StringKeys.nativeSettingsStorageClearKindTitle,
            mapOf("kind" to text(scope.kind.titleKey)),
        )
    }
    // Each key is localized, then joined with a blank line between paragraphs. For example,
    // Everything gives the cache text, a blank line, then the history text.
    val body = scope.clearBodies.map { key -> text(key) }.joinToString("\n\n")
    ConfirmDialog(
        text = DialogText(title = title, message = body),
        confirm = DialogAction(
            title = text(StringKeys.nativeCommonClear),
            testId = "settings-storage-clear-confirm",
            onClick = confirm,
            destructive = true,
            busy = busy,
        ),
        cancel = DialogAction(
            title = text(StringKeys.commonCancel),
            testId = "settings-storage-clear-cancel",
            onClick = cancel,
        ),
    )
}
