package life.lifeos.feature.settings.artifact

import kotlinx.serialization.json.JsonElement
import life.lifeos.core.designsystem.SettingLineText
import life.lifeos.core.featurekit.settings.SettingApplier
import life.lifeos.core.featurekit.settings.SettingCard
import life.lifeos.core.featurekit.settings.SettingHeadText
import life.lifeos.core.featurekit.settings.SettingSurfaceOwner
import life.lifeos.core.navigation.Route
import life.lifeos.core.strings.Localizer
import life.lifeos.core.strings.StringKey

/**
 * One personal setting surface: its key, its head and the route its card
 * opens. Personal surfaces are applied by the server.
 */
abstract class PersonalSurface(
    override val surface: String,
    private val head: PersonalHead,
    private val screen: Route,
) : SettingSurfaceOwner {
    /**
     * Every personal surface is applied by the server; subclasses do not choose.
     */
    override val applier: SettingApplier = SettingApplier.Server

    /**
     * Resolved per call in the card's localizer, so the head follows the card's language.
     */
    override fun head(card: SettingCard): SettingHeadText = head.text(card.localizer)

    /** The static route a card opens for this surface. */
    override fun route(card: SettingCard): Route = screen

    /**
     * Writes a submitted form. Surfaces that can write override this;
     * the default refuses.
     */
    override suspend fun write(
        card: SettingCard,
        values: Map<String, JsonElement>,
    ) {
        // The message ends with the surface key, so the refusing surface can be told apart.
        throw UnsupportedOperationException("setting_write_unsupported:$surface")
    }
}

/** Field copy for the edit card. */
fun Localizer.line(
    label: StringKey,
    sub: String? = null,
): SettingLineText = SettingLineText(text(label), sub)

/** The same copy, with the localizer passed first. */
@JvmName("lineOf")
fun line(localizer: Localizer, label: StringKey, sub: String? = null): SettingLineText = localizer.line(label, sub)
