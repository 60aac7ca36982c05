package life.lifeos.core.featurekit

import life.lifeos.core.contracts.OnboardingStep
import life.lifeos.core.featurekit.settings.SettingSurfaceOwner
import life.lifeos.core.featurekit.sources.ChatSource
import life.lifeos.core.navigation.SettingsSection
import life.lifeos.core.observability.Logger

/**
 * The acceptance registry for features.
 *
 * Each contribution kind has its own registry. Where an `add` checks for a duplicate,
 * the duplicate is logged as an error and dropped rather than registered.
 */
public class FeatureContributions(
    private val logger: Logger,
) {

    /**
     * Every registry is in registration order; the getters sort or filter copies on each call.
     */
    private val sources: MutableList<ChatSource> = mutableListOf()
    private val blocks: MutableList<SettingsBlock> = mutableListOf()

    private val surfaces: MutableMap<String, SettingSurfaceOwner> = mutableMapOf()

    private val views: MutableList<TaskViewBlock> = mutableListOf()

    private val cards: MutableList<OnboardingStepCard> = mutableListOf()

    // Every Chat lane at once, in display order: the "lifeos" lane first, then the rest by order.
    public val chatSources: List<ChatSource>
        get() = sources.sortedWith(
            compareBy({ it.id != "lifeos" }, { it.order }),
        )

    /**
     * Ids are unique because add drops duplicates, so the first match is the only one.
     */
    public fun chatSource(id: String): ChatSource? = sources.find { it.id == id }

    public fun settingsBlocks(section: SettingsSection): List<SettingsBlock> =
        blocks.filter { it.section == section }.sortedBy { it.order }

    public fun add(source: ChatSource) {
        // The first source registered under an id wins; later ones are logged and dropped.
        if (sources.none { it.id == source.id }) {
            sources += source
        } else {
            logger.error("chat_source_duplicate", mapOf("source" to source.id))
        }
    }

    /**
     * Blocks take no duplicate check, so the same block can appear twice.
     */
    public fun add(block: SettingsBlock) {
        blocks += block
    }

    // Resolves which owner edits a setting surface.
    public fun settingSurface(surface: String): SettingSurfaceOwner? = surfaces[surface]

    public fun add(owner: SettingSurfaceOwner) {
        // The first owner of a surface keeps it; a second owner is logged and dropped.
        if (!surfaces.containsKey(owner.surface)) {
            surfaces[owner.surface] = owner
        } else {
            logger.error("setting_surface_duplicate", mapOf("surface" to owner.surface))
        }
    }

    // Views for the Tasks area, in display order.
    public val taskViews: List<TaskViewBlock>
        get() = views.sortedBy { it.order }

    public fun add(view: TaskViewBlock) {
        if (views.none { it.id == view.id }) {
            views += view
        } else {
            logger.error("task_view_duplicate", mapOf("view" to view.id))
        }
    }

    // Cards for a step, in display order.
    public fun onboardingCards(step: OnboardingStep?): List<OnboardingStepCard> =
        cards.filter { it.step == step }.sortedBy { it.order }

    public fun add(card: OnboardingStepCard) {
        // The key is the step and owner pair, so one owner may add cards for several steps.
        if (cards.none { it.step == card.step && it.owner == card.owner }) {
            cards += card
        } else {
            logger.error(
                "onboarding_card_duplicate",
                mapOf("step" to card.step.raw, "owner" to card.owner),
            )
        }
    }
}
