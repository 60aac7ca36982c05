/*
 * Exposes the account time zone as a settings card. read loads the stored zone. lines turns the
 * values into an automatic toggle plus a row with the effective zone and its current time. write
 * checks the requested zone against TimezoneCatalog before saving it. A null stored zone means the
 * device zone is followed, and deviceZone supplies a concrete zone whenever one is needed.
 */
package life.lifeos.feature.settings.artifact

import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.serialization.json.JsonElement
import life.lifeos.core.contracts.UpdateAccountSettings
import life.lifeos.core.designsystem.icons.IconName
import life.lifeos.core.featurekit.AccountTimeEnvironment
import life.lifeos.core.featurekit.settings.SettingCard
import life.lifeos.core.featurekit.settings.SettingLineSpec
import life.lifeos.core.featurekit.settings.settingRefusal
import life.lifeos.core.featurekit.settings.settingValues
import life.lifeos.core.featurekit.settings.word
import life.lifeos.core.featurekit.settings.flag
import life.lifeos.core.format.TimeEnvironment
import life.lifeos.core.format.TimeFormat
import life.lifeos.core.navigation.SettingsSection
import life.lifeos.core.navigation.SettingsSectionRoute
import life.lifeos.core.strings.Localizer
import life.lifeos.core.strings.StringKeys
import life.lifeos.feature.settings.application.TimezoneAccount
import life.lifeos.feature.settings.application.TimezoneCatalog

/** The account's time zone, used to display dates and times. */
internal class TimezoneSurface(
    private val account: TimezoneAccount,
    private val clock: TimeEnvironment,
    private val deviceZone: () -> String,
) : PersonalSurface(
    surface = "timezone",
    head = PersonalHead(
        IconName.GLOBE,
        StringKeys.settingsTimezoneTitle,
    ),
    screen = screen,
) {
    /**
     * The stored timezone, possibly null, is the only value placed under ZONE.
     */
    override suspend fun read(card: SettingCard): Map<String, JsonElement> =
        settingValues(ZONE to account.settings().timezone)

    override fun lines(
        card: SettingCard,
        values: Map<String, JsonElement>,
    ): List<SettingLineSpec> {
        // Without a ZONE key there is nothing to show, so the card renders no rows rather than
        // guessing a zone.
        if (!values.containsKey(ZONE)) return emptyList()
        val chosen = values.word(ZONE)
        // The device fallback is for display only; the toggle below stays on because chosen is
        // still null.
        val zone = chosen ?: deviceZone()
        val localizer = card.localizer
        // AUTO is on exactly when no zone is stored. The ZONE row shows the effective zone and its
        // current time, when that is known, and links to the timezone section.
        return listOf(
            SettingLineSpec.Toggle(
                AUTO,
                line(localizer, StringKeys.nativeArtifactsSettingTimezoneAuto),
                chosen == null,
            ),
            SettingLineSpec.Shown(
                ZONE,
                line(
                    localizer,
                    StringKeys.nativeArtifactsSettingTimezoneZone,
                    now(localizer, zone),
                ),
                zone,
                screen,
            ),
        )
    }

    override suspend fun write(card: SettingCard, values: Map<String, JsonElement>) {
        val wanted = values.wanted()
        // Null means follow the device and skips the catalog check. Any named zone must resolve to
        // an id, or the write is refused before the account is read.
        if (wanted != null && TimezoneCatalog.zoneId(wanted) == null) {
            throw settingRefusal("timezone_invalid")
        }
        val settings = account.settings()
        // Skips a no-op update when the stored zone already matches, including when both are null.
        if (settings.timezone == wanted) return
        // The revision read just above is sent with the change, so the update refers to the
        // settings this method compared against.
        account.update(UpdateAccountSettings(settings.revision, timezone = wanted))
    }

    /** A cleared zone inherits the device's. */
    private fun Map<String, JsonElement>.wanted(): String? {
        val auto = flag(AUTO)
        return when {
            // For example, auto=true gives null. auto=false with no ZONE pins the current device
            // zone, so turning the toggle off stores that zone explicitly.
            auto != null -> if (auto) null else word(ZONE) ?: deviceZone()
            // Without an AUTO flag, the submitted ZONE decides, and a null word means following
            // the device.
            containsKey(ZONE) -> word(ZONE)
            else -> throw settingRefusal("input_invalid", "reason" to "timezone_missing")
        }
    }

    /**
     * The current time in [zone], formatted with the account's time format,
     * or null when the zone is unknown.
     */
    private fun now(localizer: Localizer, zone: String): String? {
        // An unknown zone yields no time text rather than failing the whole card.
        val zoneId = TimezoneCatalog.zoneId(zone) ?: return null
        // The zoneId is wrapped as the account zone, in its own state flow, next to the device
        // clock, and the clock's current instant is formatted with them.
        val time = TimeFormat(
            localizer,
            AccountTimeEnvironment(
                device = clock,
                account = MutableStateFlow(zoneId),
            ),
        ).clock(clock.now())
        return localizer.text(StringKeys.nativeArtifactsSettingTimezoneNow, mapOf("time" to time))
    }
    private companion object {
        /**
         * This value is also passed to the superclass constructor, so it lives in the companion,
         * where it exists before the instance does.
         */
        val screen = SettingsSectionRoute(SettingsSection.Timezone)
        const val ZONE = "timezone"
        const val AUTO = "auto"
    }
}
