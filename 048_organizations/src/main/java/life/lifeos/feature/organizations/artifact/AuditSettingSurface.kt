/*
 * Presents the platform audit log as a read-only settings section. read fetches the log, keeps at
 * most SHOWN entries and flattens each into two values under numbered keys. lines later walks the
 * same numbered keys back into display rows, formatting each stored moment through ServerStamps.
 * Both methods build keys through event, so they stay in step only while that scheme is shared.
 */
package life.lifeos.feature.organizations.artifact

import life.lifeos.core.designsystem.SettingLineText
import life.lifeos.core.designsystem.icons.IconName
import life.lifeos.core.featurekit.settings.SettingApplier
import life.lifeos.core.featurekit.settings.SettingCard
import life.lifeos.core.featurekit.settings.SettingHeadText
import life.lifeos.core.featurekit.settings.SettingLineSpec
import life.lifeos.core.featurekit.settings.SettingSurfaceOwner
import life.lifeos.core.featurekit.settings.settingPlace
import life.lifeos.core.featurekit.settings.settingValue
import life.lifeos.core.featurekit.settings.word
import life.lifeos.core.format.TimeEnvironment
import life.lifeos.core.format.TimeFormat
import life.lifeos.core.navigation.AuditRoute
import life.lifeos.core.navigation.Route
import life.lifeos.core.observability.Logger
import life.lifeos.core.strings.StringKeys
import life.lifeos.feature.organizations.api.PlatformAdministrationApi
import life.lifeos.feature.organizations.support.ServerStamps
import kotlinx.serialization.json.JsonElement

/**
 * The platform-wide audit log (`GET /administration/audit`) as a settings section: the first
 * [SHOWN] entries, each the action and its moment, keyed `event1`, `event1At`, and so on.
 *
 * Read-only: writing is refused, and the section drills into [AuditRoute]. The moment renders through
 * the [life.lifeos.core.format.TimeEnvironment] seam.
 */
class AuditSettingSurface(
    private val platform: PlatformAdministrationApi,
    private val time: TimeEnvironment,
    private val logger: Logger,
) : SettingSurfaceOwner {
    override val surface: String = "audit"

    override val applier: SettingApplier = SettingApplier.Server

    override val writable: Boolean = false

    /**
     * Numbering starts at 1, so three entries give six keys: event1, event1At, event2, event2At,
     * event3, event3At; an empty log gives an empty map.
     */
    override suspend fun read(card: SettingCard): Map<String, JsonElement> =
        platform.audit()
            .take(SHOWN)
            .flatMapIndexed { index, entry ->
                val key = event(index + 1)
                listOf(
                    key to settingValue(entry.action),
                    "${key}At" to settingValue(entry.createdAt),
                )
            }.toMap()

    /**
     * Always throws, naming the surface in the message.
     */
    override suspend fun write(
        card: SettingCard,
        values: Map<String, JsonElement>,
    ) = throw UnsupportedOperationException("setting_write_unsupported:$surface")

    override fun head(card: SettingCard): SettingHeadText {
        val loc = card.localizer
        return SettingHeadText(
            icon = IconName.HISTORY,
            title = loc.text(StringKeys.settingsTabAudit),
            place = loc.settingPlace(StringKeys.nativeArtifactsSettingSectionAdmin, loc.text(StringKeys.nativeArtifactsSettingPlaceAudit)),
        )
    }

    override fun lines(
        card: SettingCard,
        values: Map<String, JsonElement>,
    ): List<SettingLineSpec> {
        // Built on each call because the formatting depends on the card's localizer.
        val timeFormat = TimeFormat(card.localizer, time)
        val stamps = ServerStamps(timeFormat, logger)
        // Walks the fixed range 1..SHOWN instead of the map, so slots beyond the entries that were
        // read are dropped.
        return (1..SHOWN).mapNotNull { n ->
            val key = event(n)
            // A slot without an action gives no row at all.
            val action = values.word(key) ?: return@mapNotNull null
            // A missing moment leaves the value as an empty string rather than dropping the row.
            SettingLineSpec.Shown(
                key = key,
                text = SettingLineText(action),
                value = values.word("${key}At")?.let { stamps.of(it) }.orEmpty(),
            )
        }
    }

    override fun route(card: SettingCard): Route = AuditRoute

    /**
     * Shared by read and lines; changing the format here changes both sides together.
     */
    private fun event(number: Int): String = "event$number"

    private companion object {
        /** The number of log entries the settings section shows. */
        const val SHOWN = 5
    }
}
