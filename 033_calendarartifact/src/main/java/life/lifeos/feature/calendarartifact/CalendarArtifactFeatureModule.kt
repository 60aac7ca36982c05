package life.lifeos.feature.calendarartifact

import androidx.compose.runtime.Composable
import life.lifeos.core.artifacts.ArtifactRenderer
import life.lifeos.core.artifacts.StructuredCardTexts
import life.lifeos.core.designsystem.text
import life.lifeos.core.featurekit.FeatureModule
import life.lifeos.core.featurekit.FeatureRegistrar
import life.lifeos.core.strings.StringKeys

/**
 * The calendar feature module. It owns both calendar artifact renderers: the event card and
 * the day agenda.
 */
object CalendarArtifactFeatureModule : FeatureModule {
    override val name = "CalendarArtifact"

    override fun register(registrar: FeatureRegistrar) {
        // The module name doubles as the owner id for both renderers it registers.
        val ownerId = name
        // One sender, handed to the event card renderer.
        val edits = EventEditSender(AppCalendarServices(registrar.services))
        // Only the event card gets the edit sender; the day renderer is registered without one.
        registrar.artifactRenderer(CalendarEventRenderer(edits), ownerId)
        registrar.artifactRenderer(CalendarDayRenderer, ownerId)
    }
}

/** The structured-card labels, resolved at render time. */
@Composable
internal fun calendarTexts(): StructuredCardTexts =
    StructuredCardTexts(
        loading = StringKeys.nativeArtifactsStructuredLoading.text(),
        unavailable = StringKeys.nativeArtifactsPreviewUnavailableUnknown.text(),
    )
