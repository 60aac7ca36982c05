package life.lifeos.core.artifacts

import androidx.compose.runtime.Composable
import androidx.compose.runtime.SideEffect
import androidx.compose.runtime.remember
import life.lifeos.core.contracts.RoomArtifact
import androidx.compose.foundation.layout.Box
import androidx.compose.runtime.staticCompositionLocalOf
import androidx.compose.ui.Modifier

/**
 * Maps artifact types to registered renderers and draws artifact cards,
 * preferring a UI tree when the config and the host allow it.
 */
class ArtifactRendererRegistry(val services: ArtifactServices) {
    private val renderers = mutableMapOf<String, ArtifactRenderer>()

    private val catalog: RendererCatalog = services.renderers

    fun register(renderer: ArtifactRenderer, owner: String) {
        val admitted =
            catalog.add(renderer.type, renderer.maxSchemaVersion)
        // The catalog refuses a type it already holds, so the first renderer registered for a type
        // is the one kept.
        if (!admitted) {
            // Duplicate registrations are logged and ignored.
            services.logger.error(
                "artifact_renderer_duplicate",
                mapOf("type" to renderer.type, "owner" to owner)
            )
            return
        }

        // Written only after the catalog admits the type, so this map never holds a type the
        // catalog rejected.
        renderers[renderer.type] = renderer
    }

    fun resolve(artifact: RoomArtifact): RendererResolution =
        services.resolve(artifact)

    @Composable
    fun Card(
        origin: ArtifactViewing,
        members: List<RoomArtifact>?
    ) {
        // Fetch the UI tree only when a tree host is present and the config prefers UI for this type.
        val host = LocalUiTreeCardHost.current
        val isTree = host != null && services.config.current
            .prefersUi(ArtifactType.of(origin.artifact), services.identity)

        ArtifactViewerUiSlot(
            origin,
            services,
            isTree
        ) { shown, reload ->
            Shown(shown, members, host, reload)
        }
    }

    @Composable
    private fun Shown(
        viewing: ArtifactViewing,
        members: List<RoomArtifact>?,
        host: UiTreeHost?,
        reload: () -> Unit
    ) {
        val artifactMarket = viewing.artifact

        // The context is rebuilt only when the viewing or the members change.
        val context = remember(viewing, members) {
            ArtifactCardContext(viewing, members, services)
        }

        val type = ArtifactType.of(artifactMarket)
        val renderer = renderers[type]

        // Without a registered renderer the tree gets no template actions or trusted entries.
        val templateActions: Set<String> = renderer?.templateActions ?: emptySet()
        val templateTrusted: Set<String> = renderer?.templateTrusted ?: emptySet()
        val grants = UiTreeGrants(templateActions, templateTrusted)

        val stage: ArtifactUiStage =
            remember(artifactMarket, services.config.current, grants) {
                ArtifactUiStage.of(artifactMarket, services.config.current, services.identity, grants)
            }

        val templateFieldRefused = context.templateRefused.value
        if (stage is ArtifactUiStage.Tree && host != null && !templateFieldRefused) {
            val run =
                renderer?.templateRun(context)

            // Reload the card once a template action has finished.
            ReloadAfterAction(run?.busy, reload)

            val trustedActions = renderer
                ?.let { TemplateTrusted(it, context) }

            // Host for template actions, backed by the renderer when there is one.
            val templateHost = rememberTemplateHost(host, run, trustedActions)
            ArtifactTreeCard(
                ArtifactTreeShown(stage.tree, rememberCardLive(viewing, stage.tree, grants)),
                templateHost,
                viewing,
                // Fall back to the plain file row when the renderer has none.
                renderer?.templateRow(context) ?: rememberFileRow(viewing, context.members),
            )
            // Returning here keeps the native card from also being drawn.
            return
        }

        // Report why the UI tree was not shown.
        val refusal = (stage as? ArtifactUiStage.Native)?.refused
        // A refusal from a Native stage wins. A Tree stage whose template fields were refused
        // reports TreeInvalid. A Tree stage that failed only for lack of a host reports nothing.
        val fallbackReason =
            refusal
                ?: if (templateFieldRefused && stage is ArtifactUiStage.Tree) {
                    FallbackReason.TreeInvalid
                } else null

        if (fallbackReason != null) {
            // SideEffect runs after every successful composition, so the report repeats on each
            // recomposition while a fallback reason holds; remember only keeps the lambda stable.
            val fallbackReasonUseOutside = remember(this, viewing, fallbackReason) {
                {
                    services.reporter.report(
                        viewing.artifact.id,
                        ArtifactType.of(viewing.artifact),
                        1,
                        fallbackReason
                    )
                }
            }
            SideEffect(fallbackReasonUseOutside)
        }
        val resolution = resolve(artifactMarket)
        when {
            resolution is RendererResolution.Native && renderer != null -> {
                renderer.Card(context)
            }
            resolution is RendererResolution.Fallback -> {
                context.Fallback(resolution.reason)
            }
            else -> {
                // Also reached when resolution is Native but no renderer is registered for the
                // type.
                context.Fallback(FallbackReason.UnknownType)
            }
        }
    }

    fun isDisabled(type: String, schemaVersion: Int): Boolean {
        return services.config.current.isRendererDisabled(type, schemaVersion, services.identity.platform)
    }

    fun prefersUi(type: String): Boolean =
        services.config.current.prefersUi(type, services.identity)
}

/**
 * Defaults to null, meaning no registry is installed and cards fall back to the stub; being
 * static, replacing it recomposes the whole provided subtree.
 */
val LocalArtifactRenderers =
    staticCompositionLocalOf<ArtifactRendererRegistry?> {
        null
    }

val LocalUiTreeCardHost =
    staticCompositionLocalOf<UiTreeHost?> {
        null
    }

/**
 * Render an artifact as a card. Falls back to [ArtifactStubCard] when no registry is provided.
 */
@Composable
fun ArtifactCardView(
    artifact: RoomArtifact,
    roomId: String,
    messageId: String?,
    modifier: Modifier = Modifier,
) {
    // Keyed on all three inputs so the same ArtifactViewing survives recompositions and is rebuilt
    // only when one of them changes.
    val origin = remember(artifact, roomId, messageId) { ArtifactViewing(artifact, roomId, messageId) }
    Box(modifier) {
        ArtifactCardSlot(origin = origin, members = emptyList())
    }
}

/**
 * Render the card slot by `origin`/`members`. Stub fallback when no registry is installed.
 */
@Composable
fun ArtifactCardSlot(
    origin: ArtifactViewing,
    members: List<RoomArtifact>?,
) {
    val registry = LocalArtifactRenderers.current
    if (registry != null) {
        registry.Card(origin, members)
    } else {
        ArtifactStubCard(origin)
    }
}

/**
 * The service registry of the provided renderer registry, or null when none is installed.
 */
@Composable
fun artifactServices(): ArtifactServices? = LocalArtifactRenderers.current?.services
