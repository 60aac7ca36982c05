package life.lifeos.feature.settingartifact

import kotlinx.serialization.json.JsonElement
import life.lifeos.core.featurekit.settings.SettingApplier
import life.lifeos.core.featurekit.settings.SettingCard
import life.lifeos.core.featurekit.settings.SettingHeadText
import life.lifeos.core.featurekit.settings.SettingLineSpec
import life.lifeos.core.featurekit.settings.SettingSurfaceOwner
import life.lifeos.core.navigation.Route

/**
 * A setting surface whose values the server owns. It shows a head and the
 * lines built from [lines], reads nothing locally, has no route and rejects
 * every write.
 */
internal class ServerOnlySurface(
    override val surface: String,
    private val head: ServerOnlyHead,
    private val lines: List<ServerOnlyLine>,
) : SettingSurfaceOwner {
    override val applier: SettingApplier = SettingApplier.Server

    // The server owns these values; this client never writes them.
    override val writable: Boolean = false

    /**
     * Title and place are both localized with the card's localizer.
     */
    override fun head(card: SettingCard): SettingHeadText = SettingHeadText(
        icon = head.icon,
        title = card.localizer.text(head.title),
        place = head.place(card.localizer),
    )

    // Nothing is read locally.
    override suspend fun read(
        card: SettingCard,
    ): Map<String, JsonElement> = emptyMap()

    /**
     * Specs keep the order of [lines], and every line sees the same values map. read adds nothing
     * to that map, so values come only from the caller.
     */
    override fun lines(
        card: SettingCard,
        values: Map<String, JsonElement>,
    ): List<SettingLineSpec> =
        lines.flatMap { line -> line.specs(card.localizer, values) }

    /**
     * The message names the surface, for example "setting_write_unsupported:voice".
     */
    override suspend fun write(card: SettingCard, values: Map<String, JsonElement>) {
        // Not writable: any write is rejected.
        throw UnsupportedOperationException("setting_write_unsupported:$surface")
    }

    // No drill-through route.
    override fun route(card: SettingCard): Route? = null
}
