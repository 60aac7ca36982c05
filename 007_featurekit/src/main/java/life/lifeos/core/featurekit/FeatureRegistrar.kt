package life.lifeos.core.featurekit

import androidx.compose.runtime.Composable
import java.net.URI
import kotlin.reflect.KClass
import life.lifeos.core.artifacts.ArtifactRenderer
import life.lifeos.core.designsystem.ModalWidth
import life.lifeos.core.featurekit.settings.SettingSurfaceOwner
import life.lifeos.core.featurekit.sources.ChatSource
import life.lifeos.core.navigation.DeepLinkRouter
import life.lifeos.core.navigation.Route
import life.lifeos.core.navigation.RouteTable

/**
 * An optional capability's single registration surface.
 *
 * Duplicate routes are logged as a structured `route_duplicate` error
 * carrying the route, the new owner and the existing registration. A
 * duplicate sign-in form keeps the existing one and records a
 * `sign_in_screen_duplicate` error with the offending owner.
 */
public class FeatureRegistrar internal constructor(
    /** Process-lived infrastructure the contributions bridge into. */
    public val services: AppServices,
) {
    /** Compose-rendered route registry. */
    public val routes: RouteTable<@Composable () -> Unit> = RouteTable()

    /** Deep-link recognizers and missing-screen checks contributed by capabilities. */
    public val deepLinks: DeepLinkRouter = DeepLinkRouter()

    private val cards = CardWidths()

    /** Full-window overlays, in registration order. */
    private val registeredOverlays: MutableList<FeatureOverlay> = mutableListOf()
    /**
     * Returns a copy, so callers cannot change the registry and a list read earlier does not see
     * later overlays.
     */
    public val overlays: List<FeatureOverlay> get() = registeredOverlays.toList()

    private val entries: MutableList<MenuEntry> = mutableListOf()

    /** The contributed menu surface, group- then order-sorted. */
    public val menu: List<MenuEntry> get() = entries.toList()

    /** The contributed sign-in form, if any. */
    public var signInScreen: (@Composable () -> Unit)? = null
        /**
         * Only signIn assigns this, which is what makes the first registered form win.
         */
        private set

    /**
     * Registers the capability's Compose screen for one route with its card
     * size. A route registered twice is logged as a `route_duplicate` error.
     */
    public inline fun <reified R : Route> route(
        owner: String,
        card: ModalWidth = ModalWidth.M,
        noinline content: @Composable (R) -> Unit,
    ) {
        // The reified R supplies the KClass, so callers only name the route type.
        route(R::class, owner, card, content)
    }

    /**
     * Required because the public inline route calls this internal function from the caller's
     * code.
     */
    @PublishedApi
    internal fun <R : Route> route(
        type: KClass<R>,
        owner: String,
        card: ModalWidth = ModalWidth.M,
        content: @Composable (R) -> Unit,
    ) {
        val registration = routes.register(type, owner) { screen(it, content) }
        // The card is recorded before the duplicate check, so a duplicate registration still
        // reaches cards along with its outcome.
        cards.record(type, card, registration)
        // A duplicate is only logged. Nothing is thrown and registration carries on.
        if (registration is RouteTable.Registration.Duplicate) {
            services.logger.error(
                name = "route_duplicate",
                fields = mapOf(
                    "route" to (type.simpleName ?: type.toString()),
                    "owner" to owner,
                    "existing" to registration.existing,
                ),
            )
        }
    }

    /** The modal card size a route was registered with. */
    public fun cardWidth(route: Route): ModalWidth = cards.of(route)

    /** Registers an artifact renderer contributed by the capability. */
    public fun artifactRenderer(renderer: ArtifactRenderer, owner: String) {
        services.artifacts.register(renderer, owner)
    }

    /**
     * Declares intent-URI recognition — an installed capability's
     * contribution to the host's deep-link registration.
     */
    public fun deepLink(owner: String, handler: (URI) -> Route?) {
        deepLinks.register(owner, handler)
    }

    /**
     * Contributes a check for links whose screen is missing in this binary.
     * It is recorded with [deepLinks], not in the route table.
     */
    public fun screenMissing(owner: String, check: (URI) -> Boolean) {
        deepLinks.registerMissing(owner, check)
    }

    /** Contributes a full-window overlay. */
    public fun overlay(
        owner: String,
        anchor: OverlayAnchor = OverlayAnchor.Window,
        content: @Composable () -> Unit,
    ) {
        registeredOverlays += FeatureOverlay(owner, anchor, content)
    }

    /** Contributes a menu item. */
    public fun menuEntry(entry: MenuEntry) {
        entries += entry
        // The list is re-sorted after every add. The sort is stable, so entries with equal group
        // and order keep their registration order.
        entries.sortWith(compareBy({ it.group.ordinal }, { it.order }))
    }

    /** Contributes a chat source. */
    public fun chatSource(source: ChatSource) {
        services.contributions.add(source)
    }

    /** Contributes a settings block. */
    public fun settingsBlock(block: SettingsBlock) {
        services.contributions.add(block)
    }

    /** Contributes a task view. */
    public fun taskView(view: TaskViewBlock) {
        services.contributions.add(view)
    }

    /** Contributes an onboarding card for the global setup list to collect. */
    public fun onboardingCard(card: OnboardingStepCard) {
        services.contributions.add(card)
    }

    /** Contributes this capability's settings surface to the host's settings registry. */
    public fun settingSurface(owner: SettingSurfaceOwner) {
        services.contributions.add(owner)
    }

    /**
     * Contributes the sign-in form. Duplicate registration keeps the
     * existing form and records a structured error.
     */
    public fun signIn(owner: String, content: @Composable () -> Unit) {
        // Later forms are logged and dropped. The first one stays in place.
        if (signInScreen != null) {
            services.logger.error(
                name = "sign_in_screen_duplicate",
                fields = mapOf("owner" to owner),
            )
            return
        }
        signInScreen = content
    }
}

// Binds a route to its content so the route table can store a parameterless composable.
private fun <R : Route> screen(
    route: R,
    content: @Composable (R) -> Unit,
): @Composable () -> Unit = { content(route) }
