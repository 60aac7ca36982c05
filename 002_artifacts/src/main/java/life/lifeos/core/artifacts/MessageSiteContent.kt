package life.lifeos.core.artifacts

import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.runtime.key

import life.lifeos.core.contracts.RoomArtifact
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.ProvidableCompositionLocal
import androidx.compose.runtime.ReadOnlyComposable
import androidx.compose.runtime.remember
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.staticCompositionLocalOf
import androidx.compose.ui.unit.Dp
import life.lifeos.core.designsystem.LifeOSTheme
import life.lifeos.core.designsystem.Metrics
import life.lifeos.core.designsystem.TypeScale

/**
 * The cards one message renders: one [ArtifactCardSlot] per site origin, carrying that
 * site's member files, plus the attachments left over for file cards.
 */
class MessageSiteContent(
    private val origins: List<Pair<ArtifactViewing, List<RoomArtifact>?>>,
    /** The file cards rendered below the site cards. */
    val remaining: List<RoomArtifact>,
) {
    /** Every origin's site artifact followed by its members, without repeating the site itself. */
    val files: List<RoomArtifact>
        get() = origins.flatMap { (origin, members) ->
            listOf(origin.artifact) + members.orEmpty().filter { it.id != origin.artifact.id }
        }

    @Composable fun Preview() = Render(SiteCardPlacement.Preview)

    @Composable fun Controls() = Render(SiteCardPlacement.Controls)

    @Composable
    private fun Render(placement: SiteCardPlacement) {
        // Preview and Controls render the same origins; only the placement provided to the slots
        // differs.
        CompositionLocalProvider(LocalSiteCardPlacement provides placement) {
            // Keying by artifact id keeps each slot's remembered state with its origin when
            // origins are reordered, added or removed.
            origins.forEach { (origin, members) -> key(origin.artifact.id) { ArtifactCardSlot(origin, members) } }
        }
    }
}

/** Where a site card is placed; defaults to [SiteCardPlacement.Standalone]. */
internal val LocalSiteCardPlacement: ProvidableCompositionLocal<SiteCardPlacement> =
    staticCompositionLocalOf { SiteCardPlacement.Standalone }

/** Base bubble site-card width; widens to [Metrics.siteCardWidthExtraWide] at LifeOS Extra Wide. */
internal val siteCardWidth: Dp
    @Composable
    @ReadOnlyComposable
    get() =
        if (LifeOSTheme.typeScale == TypeScale.ExtraWide) {
            Metrics.siteCardWidthExtraWide
        } else {
            Metrics.bubbleMaxWidth
        }

/** How many attachment groups we hydrate site-reference state for (caps off-viewport fetches). */
private const val SITE_PREFETCH = 12

/**
 * Hydrated presentation for a message's individual (inline) site artifacts — null when none of
 * them resolves to a native renderer, so the caller shows nothing.
 */
@Composable
internal fun rememberMessageSiteContent(
    artifacts: List<RoomArtifact>,
    roomId: String,
    messageId: String,
): MessageSiteContent? {
    // Without a registry nothing resolves natively, so no site content is shown.
    val registry = LocalArtifactRenderers.current ?: return null
    // Route only individual (inline) sites the active registry resolves natively.
    val documents = artifacts.filter { isInlineSite(it) && registry.resolve(it) is RendererResolution.Native }
    if (documents.isEmpty()) return null

    // Hydrate reference state inline: memory hit commits synchronously in this composition; a cold
    // miss pops in.
    val references = registry.services.references
    val state = remember(artifacts, roomId) {
        mutableStateOf(references.known(artifacts, roomId))
    }
    LaunchedEffect(artifacts, roomId) {
        // A memory hit already seeded the state, so the read runs only on a cold miss; new
        // artifacts or a new room restart this check.
        if (state.value == null) {
            state.value = references.read(artifacts, roomId)
        }
    }
    val prefix = state.value

    // Keyed on prefix, so when a cold miss fills the state later, this content is rebuilt with the
    // fetched references.
    return remember(artifacts, prefix, roomId, messageId, documents) {
        messageSiteContent(
            artifacts,
            state.value,
            ArtifactViewing(
                artifact = documents.first(),
                roomId = roomId,
                messageId = messageId,
            ),
            documents.map { it.id }.toSet(),
        )
    }
}

/**
 * Off-viewport hydration: resolves the reference state of the first [SITE_PREFETCH] attachment
 * groups that hold an individual site the registry resolves natively.
 */
@Composable
internal fun PrefetchSiteReferences(attachments: List<List<RoomArtifact>>, roomId: String) {
    val registry = LocalArtifactRenderers.current ?: return
    val sites = remember(attachments, registry) {
        // Groups past the first SITE_PREFETCH matches are never prefetched here.
        attachments.filter { group ->
            group.any { isInlineSite(it) && registry.resolve(it) is RendererResolution.Native }
        }.take(SITE_PREFETCH)
    }
    // Fetch only the groups whose reference state is not already known.
    LaunchedEffect(sites, roomId) {
        val references = registry.services.references
        for (group in sites) {
            // Groups are read one after another, skipping any whose state is already known.
            if (references.known(group, roomId) == null) references.read(group, roomId)
        }
    }
}

/**
 * Projects the plan's cards onto the render inputs: eligible card artifacts re-anchored to this
 * message with each card's members, and the artifacts no card consumed.
 */
internal fun messageSiteContent(
    artifacts: List<RoomArtifact>,
    references: Map<String, List<String>>?,
    origin: ArtifactViewing,
    eligible: Set<String>,
): MessageSiteContent {
    // Only cards for natively resolved inline sites survive; artifacts of dropped cards stay in
    // unconsumed.
    val cards = MessageArtifactPlan.make(artifacts, references, false).cards.filter { it.id in eligible }
    // Card members are absorbed along with the card itself, so they are not rendered again among
    // the unconsumed artifacts; null members count as none.
    val absorbed = cards.flatMap { listOf(it.id) + (it.members ?: emptyList()).map { member -> member.id } }.toSet()
    // Each card reuses the viewing built from the first document, with only its artifact swapped
    // in.
    return MessageSiteContent(
        origins = cards.map { origin.copy(artifact = it.artifact) to it.members },
        remaining = artifacts.filter { it.id !in absorbed },
    )
}

/** An individual site document whose type matches its declared kind. */
private fun isInlineSite(artifact: RoomArtifact): Boolean =
    SiteGroups.isSiteDocument(artifact) && ArtifactType.of(artifact) == artifact.kind.raw
