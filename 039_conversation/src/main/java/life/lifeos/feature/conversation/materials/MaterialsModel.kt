package life.lifeos.feature.conversation.materials

import java.time.Instant

import kotlinx.coroutines.flow.StateFlow

import life.lifeos.core.contracts.RoomMaterial
import life.lifeos.core.featurekit.AppServices
import life.lifeos.core.featurekit.Notices
import life.lifeos.core.format.TimeFormat

/**
 * State holder for the materials surface: wraps the shared [MaterialsFeed], opens artifacts and
 * builds the sections.
 */
class MaterialsModel(
    /** Room whose materials are shown; may be `null`. */
    val roomId: String?,
    val services: AppServices,
) {
    private val notices = Notices.of(services, "conversation")
    /**
     * The model creates one feed, which holds filter, query and loaded state; the properties below
     * only expose it.
     */
    private val feed = MaterialsFeed(services.messenger, roomId, notices)

    val isLibrary: Boolean
        get() = feed.isLibrary

    val filter: StateFlow<MaterialsFilter>
        get() = feed.filter
    val query: StateFlow<String>
        get() = feed.query
    val state: StateFlow<MaterialsState>
        get() = feed.state

    /** Switch the filter. */
    fun select(filter: MaterialsFilter) = feed.select(filter)

    /** Update the search query. */
    fun search(query: String) = feed.search(query)

    suspend fun load() {
        feed.load()
    }

    suspend fun loadMore() {
        feed.loadMore()
    }

    /** Open the artifact through the artifact presenter. */
    fun open(material: RoomMaterial) {
        // The room comes from the feed for each material, not from roomId, which may be null.
        services.artifacts.services.presenter.open(material.artifact, feed.roomFor(material))
    }

    /** Jump to the carrying message, if a navigator is available. */
    fun showMessage(material: RoomMaterial) {
        // Does nothing when no navigator is available.
        services.navigator?.showMessage(material.messageId, feed.roomFor(material))
    }

    /** Share the artifact through the artifact presenter. */
    suspend fun share(material: RoomMaterial) {
        services.artifacts.services.presenter.share(material.artifact, feed.roomFor(material))
    }

    /** Group the loaded materials into sections; the library ignores filter and query. */
    fun sections(now: Instant): List<MaterialSection> {
        val timeFormat = TimeFormat(services.localizer, services.timeEnvironment)
        // The library uses the default selection, so a set filter or query has no effect there.
        val selection = if (isLibrary) MaterialSelection() else MaterialSelection(filter.value, query.value)
        // Reads the current values of state, filter and query; call again after they change to
        // rebuild.
        return MaterialSections.build(state.value.materials, selection, timeFormat, now)
    }
}
