/*
 * Exposes one subscription plan as an editable settings card. Both read and write look up the plan
 * by the card target's planId in the platform's plan list, then work through PlanDraft. Read turns
 * the draft into name, dailyLimit and enabled values. Lines maps those values to two text fields,
 * an optional toggle and a submit button. Write lays incoming values over the current draft,
 * refuses it when the draft yields no change, and passes the saved plan to the store. Route opens
 * the plan's editor when a planId is present and the plans list otherwise.
 */
package life.lifeos.feature.administration.artifact

import kotlinx.serialization.json.JsonElement

import life.lifeos.core.contracts.SubscriptionPlan
import life.lifeos.core.designsystem.SettingLineText
import life.lifeos.core.designsystem.icons.IconName
import life.lifeos.core.featurekit.settings.SettingApplier
import life.lifeos.core.featurekit.settings.SettingCard
import life.lifeos.core.featurekit.settings.SettingHeadText
import life.lifeos.core.featurekit.settings.SettingLineSpec
import life.lifeos.core.featurekit.settings.SettingSurfaceOwner
import life.lifeos.core.featurekit.settings.flag
import life.lifeos.core.featurekit.settings.settingPlace
import life.lifeos.core.featurekit.settings.settingRefusal
import life.lifeos.core.featurekit.settings.settingValues
import life.lifeos.core.featurekit.settings.word
import life.lifeos.core.navigation.PlanEditorRoute
import life.lifeos.core.navigation.PlansRoute
import life.lifeos.core.navigation.Route
import life.lifeos.core.strings.StringKey
import life.lifeos.core.strings.StringKeys
import life.lifeos.feature.administration.plans.PlansStore
import life.lifeos.feature.administration.rules.PlanDraft

/** `plan` surface: the admin surface that names a record (not a singleton), so it binds a
 *  [SubscriptionPlan] from the card target `planId` and saves edits through the platform API,
 *  handing the saved plan back to the [PlansStore]. */
internal class PlanSettingSurface(private val store: PlansStore) : SettingSurfaceOwner {
  override val surface = "plan"
  override val applier: SettingApplier = SettingApplier.Server

  override fun head(card: SettingCard): SettingHeadText {
    val localizer = card.localizer
    return SettingHeadText(IconName.COINS, localizer.text(StringKeys.administrationSubscriptionPlan), localizer.settingPlace(StringKeys.nativeArtifactsSettingSectionAdmin, localizer.text(StringKeys.settingsTabPlans)))
  }

  override suspend fun read(card: SettingCard): Map<String, JsonElement> {
    val p = located(card)
    val draft = PlanDraft.of(p)
    // An empty limit is passed as null rather than as an empty string.
    return settingValues(NAME to (draft.title), DAILY_LIMIT to (draft.limit.ifEmpty { null }), ENABLED to (draft.enabled))
  }

  override fun lines(card: SettingCard, values: Map<String, JsonElement>): List<SettingLineSpec> {
    val localizer = card.localizer
    val label = { key: StringKey -> SettingLineText(localizer.text(key)) }
    return listOfNotNull(
      SettingLineSpec.Field(NAME, label(StringKeys.nativeArtifactsSettingName), values.word(NAME).orEmpty()),
      SettingLineSpec.Field(DAILY_LIMIT, label(StringKeys.nativeArtifactsSettingPlanDailyLimit), values.word(DAILY_LIMIT).orEmpty()),
      values.flag(ENABLED)?.let { SettingLineSpec.Toggle(ENABLED, label(StringKeys.messengerSkillsScreenEnabled), it) },
      SettingLineSpec.Submit(SAVE, localizer.text(StringKeys.commonSave), listOf(NAME, DAILY_LIMIT)),
    )
  }

  override suspend fun write(card: SettingCard, values: Map<String, JsonElement>) {
    val plan = located(card)
    val current = PlanDraft.of(plan)
    val draft = current.copy(
      title = values.word(NAME) ?: current.title,
      limit = if (values.containsKey(DAILY_LIMIT)) values.word(DAILY_LIMIT).orEmpty().trim() else current.limit,
      enabled = values.flag(ENABLED) ?: current.enabled,
    )
    // A null change means the draft could not form a valid plan, so nothing is sent to the
    // platform.
    val change = draft.change ?: throw settingRefusal(PLAN_INVALID)
    // The plan's existing id is passed with the change, and the platform's result replaces the
    // store's copy.
    store.saved(store.environment.platform.savePlan(change, plan.id))
  }

  override fun route(card: SettingCard): Route = card.target.word(PLAN_ID)?.let { PlanEditorRoute(it) } ?: PlansRoute

  /** Locate the plan this card names; a missing or unknown target is refused, never ignored. */
  private suspend fun located(card: SettingCard): life.lifeos.core.contracts.SubscriptionPlan {
    // A missing planId is refused as input_invalid with reason target_missing, which is kept apart
    // from an id that matches no plan.
    val id = card.target.word(PLAN_ID) ?: throw settingRefusal("input_invalid", "reason" to "target_missing")
    // The whole plan list is fetched on every call, so read and write each fetch it again.
    return store.environment.platform.plans().firstOrNull { it.id == id } ?: throw settingRefusal(PLAN_MISSING)
  }

  private companion object {
    /** Target key naming the plan record. */
    const val PLAN_ID = "planId"
    const val NAME = "name"
    const val DAILY_LIMIT = "dailyLimit"
    const val ENABLED = "enabled"
    const val SAVE = "save"
    const val PLAN_INVALID = "invalid_plan"
    const val PLAN_MISSING = "subscription_target_not_found"
  }
}
