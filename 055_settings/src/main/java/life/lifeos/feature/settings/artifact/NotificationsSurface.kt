/*
 * Reads the device's push preferences (sound, quiet-hours clocks and per-category flags) into a
 * value map, turns that map into setting lines, and writes edited values back through the account
 * sync. Which lines appear depends only on which keys the read produced. A write checks keys and
 * flags, builds a candidate copy of the current preferences, checks the quiet-hours pair, and
 * sends the candidate only when it differs and push status accepts preferences. applyDecided
 * passes to write, except that an active account which already holds notification preferences
 * after a refresh is left alone.
 */
package life.lifeos.feature.settings.artifact

import kotlinx.serialization.json.JsonElement
import life.lifeos.core.designsystem.icons.IconName
import life.lifeos.core.featurekit.AccountPreferencesSync
import life.lifeos.core.featurekit.settings.SettingApplier
import life.lifeos.core.featurekit.settings.SettingCard
import life.lifeos.core.featurekit.settings.SettingLineSpec
import life.lifeos.core.featurekit.settings.flag
import life.lifeos.core.featurekit.settings.settingRefusal
import life.lifeos.core.featurekit.settings.settingValues
import life.lifeos.core.featurekit.settings.word
import life.lifeos.core.navigation.SettingsSection
import life.lifeos.core.navigation.SettingsSectionRoute
import life.lifeos.core.push.PushChange
import life.lifeos.core.push.PushPreferences
import life.lifeos.core.push.PushRegistrar
import life.lifeos.core.strings.Localizer
import life.lifeos.core.strings.StringKeys
import life.lifeos.feature.settings.application.acceptsPreferences

/**
 * The notifications surface — the per-category flags, sound, and quiet
 * hours, applied on the device.
 */
class NotificationsSurface(
    private val push: PushRegistrar,
    private val account: AccountPreferencesSync,
) : PersonalSurface(
    "notifications",
    PersonalHead(IconName.BELL, StringKeys.settingsNotificationsTitle),
    screen,
) {

    override val applier: SettingApplier = SettingApplier.Device

    override suspend fun read(card: SettingCard): Map<String, JsonElement> {
        val prefs = push.preferences
        // Category entries are added last, so a category key equal to one of these three would
        // replace its value.
        return settingValues(
            SOUND to prefs.sound,
            FROM to prefs.quietFrom,
            TO to prefs.quietTo,
        ) + prefs.categoryValues()
    }

    override fun lines(
        card: SettingCard,
        values: Map<String, JsonElement>,
    ): List<SettingLineSpec> {
        val l = card.localizer
        // `quiet` opens the notifications section rather than editing in place.
        val quiet = SettingLineSpec.Shown(
            key = QUIET,
            text = line(l, StringKeys.nativeArtifactsSettingNotificationsQuiet),
            value = quietText(l, values),
            route = screen,
        )
        // The sound toggle is shown only when a sound value was read.
        val sound = values.flag(SOUND)?.let { sound ->
            SettingLineSpec.Toggle(SOUND, line(l, StringKeys.settingsNotificationsSound), sound)
        }
        // The quiet line is shown only when either quiet-hours key was read.
        val deviceHours = values.containsKey(FROM) || values.containsKey(TO)
        // Order is sound, then quiet, then categories. If only quietFrom was read, the quiet line
        // still shows, with the cleared text, because quietText needs both clocks.
        return listOfNotNull(sound, if (deviceHours) quiet else null) +
            notificationCategoryLines(card, values)
    }

    override suspend fun write(card: SettingCard, values: Map<String, JsonElement>) {
        // Keys this surface does not know are refused before anything changes.
        val unknown = values.keys - KNOWN
        // For keys sound and volume, nothing is changed and the refusal lists volume.
        if (unknown.isNotEmpty()) {
            throw settingRefusal(
                "input_invalid",
                "reason" to "notifications_key_unknown",
                "keys" to unknown.sorted().joinToString(","),
            )
        }
        validateNotificationFlags(values)
        val current = push.preferences
        // Keys absent from values keep the current setting. A clock key that is present sets that
        // clock to whatever word returns for it, which may be null.
        val candidate = current.copy(
            sound = values.flag(SOUND) ?: current.sound,
            quietFrom = clock(values, FROM, current.quietFrom),
            quietTo = clock(values, TO, current.quietTo),
            categories = current.categories.changedBy(values),
        )
        // With quietFrom 22:00 and no stored quietTo, the pair is half set and refused. 07:00 to
        // 07:00 is refused as well.
        if (!quietPair(candidate)) throw settingRefusal("input_invalid", "reason" to "quiet_hours")
        // Because this return comes before the status check, resubmitting the current values
        // succeeds even when push cannot accept preferences.
        if (candidate == current) return
        if (!push.status.acceptsPreferences) throw settingRefusal(PUSH_DISABLED)
        // Only a Refused result fails the write. Every other result counts as accepted.
        when (val change = account.changeNotifications(candidate)) {
            is PushChange.Refused -> throw change.failure
            else -> Unit
        }
    }

    /**
     * With an active account, refreshes its preferences first and writes
     * only when the account keeps no notification preferences yet.
     */
    override suspend fun applyDecided(card: SettingCard, values: Map<String, JsonElement>) {
        // Without an active account there is no account copy to defer to, so the values are
        // written directly.
        if (!account.active.value) {
            write(card, values)
            return
        }
        // The refresh must come first so that accountHasNotifications reflects what the account
        // holds now.
        account.refresh()
        if (account.accountHasNotifications) return

        write(card, values)
    }

    private fun quietText(l: Localizer, values: Map<String, JsonElement>): String {
        val from = values.word(FROM)
        val to = values.word(TO)
        // A range needs both clocks. One clock alone shows the same text as none.
        return if (from != null && to != null) {
            l.text(StringKeys.nativeArtifactsSettingNotificationsQuietRange, mapOf("from" to from, "to" to to))
        } else {
            l.text(StringKeys.settingsNotificationsQuietClear)
        }
    }

    /** A clock present in the values sets it; otherwise the current one stays. */
    private fun clock(values: Map<String, JsonElement>, key: String, current: String?): String? =
        if (key in values) values.word(key) else current

    /**
     * Quiet hours are either both unset, or two distinct valid clocks.
     */
    private fun quietPair(prefs: PushPreferences): Boolean {
        val from = prefs.quietFrom
        val to = prefs.quietTo
        if (from == null && to == null) return true
        return (from != null && to != null) &&
            PushPreferences.isClock(from) && PushPreferences.isClock(to) && from != to
    }

    private companion object {
        const val SOUND = "sound"
        const val FROM = "quietFrom"
        const val TO = "quietTo"
        const val QUIET = "quiet"
        const val PUSH_DISABLED = "push_disabled"

        /**
         * These are the same strings as SOUND, FROM and TO, spelled out, and they must stay in
         * step with those constants.
         */
        val KNOWN = setOf("sound", "quietFrom", "quietTo") + NOTIFICATION_CATEGORY_KEYS

        /**
         * Serves both as this surface's route and as the target that the quiet line opens.
         */
        val screen = SettingsSectionRoute(SettingsSection.Notifications)
    }
}
