/*
 * Exposes one skill as a settings card whose only editable value is whether the skill is enabled,
 * with its source shown read-only. Both read and write go through located, which fetches the main
 * room's catalog afresh and picks the skill by the card's skillId. read also records the skill's
 * name, which head later uses for the card title. A successful write hands the toggle result to
 * the owning store.
 */
package life.lifeos.feature.skills.artifact

import java.util.concurrent.ConcurrentHashMap

import kotlinx.serialization.json.JsonElement

import life.lifeos.core.contracts.NativeSkillCatalog
import life.lifeos.core.contracts.NativeSkillItem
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
import life.lifeos.core.navigation.Route
import life.lifeos.core.navigation.SkillRoute
import life.lifeos.core.navigation.SkillsRoute
import life.lifeos.core.strings.StringKeys
import life.lifeos.feature.skills.SkillToggle
import life.lifeos.feature.skills.SkillsCatalogStore
import life.lifeos.feature.skills.SkillsServices
import life.lifeos.feature.skills.label

/**
 * Настраиваемая поверхность `skill`.
 *
 * Цель адресуется по `skillId`. У навыка один изменяемый параметр — включён ли он;
 * переключение идёт через [SkillToggle]. Источник навыка показывается только для чтения.
 *
 * Владелец — [SkillsCatalogStore]: после успешного переключения он получает результат.
 */
class SkillSettingSurface(
    private val store: SkillsCatalogStore,
) : SettingSurfaceOwner {

    /**
     * Uses the store's own services, so lookups and toggles go through the same messenger and api
     * as the store.
     */
    private val services: SkillsServices = store.services

    /** Переключает навык в каталоге. */
    private val toggler = SkillToggle(services)

    /** Имена навыков, узнанные при чтении, — для заголовка карточки. */
    private val names = ConcurrentHashMap<String, String>()

    override val surface: String = "skill"

    override val applier: SettingApplier = SettingApplier.Server

    override fun head(card: SettingCard): SettingHeadText {
        val l = card.localizer
        // Example: if a read has already recorded the name "Notes" for this skillId, the place is
        // the section with "Notes". With no skillId, or before any read, the place is the section
        // text alone.
        val skillId = card.target.word(SKILL_ID)
        val section = StringKeys.nativeArtifactsSettingSectionCapabilities
        val place = skillId
            ?.let { names[it] }
            ?.let { l.settingPlace(section, it) }
            ?: l.text(section)
        return SettingHeadText(
            IconName.SPARKLES,
            l.text(StringKeys.messengerSkillsScreenSkill),
            place,
        )
    }

    /**
     * Включён ли навык сейчас — по свежему снимку, не по карточке прошлого раза.
     */
    override suspend fun read(card: SettingCard): Map<String, JsonElement> {
        val item = located(card).skill
        // The name is overwritten on every read, so a rename shows up the next time head runs. The
        // map is concurrent, so head can read it while a read writes.
        names[item.id] = item.name
        // The source is localized here, so lines only passes the finished string through.
        val source = item.provenance.label
        return settingValues(
            ENABLED to item.enabled,
            SOURCE to card.localizer.text(source.key, source.arguments),
        )
    }

    override fun lines(
        card: SettingCard,
        values: Map<String, JsonElement>,
    ): List<SettingLineSpec> {
        val l = card.localizer
        // listOfNotNull drops any line whose value is absent, so an empty map gives an empty list.
        return listOfNotNull(
            values.flag(ENABLED)?.let {
                SettingLineSpec.Toggle(
                    ENABLED,
                    SettingLineText(l.text(StringKeys.messengerSkillsScreenEnabled)),
                    it,
                )
            },
            values.word(SOURCE)?.let {
                SettingLineSpec.Shown(
                    SOURCE,
                    SettingLineText(l.text(StringKeys.nativeArtifactsSettingSkillSource)),
                    it,
                )
            },
        )
    }

    override suspend fun write(
        card: SettingCard,
        values: Map<String, JsonElement>,
    ) {
        // Only ENABLED is taken from values. A map without it is refused as input_invalid with
        // reason value_missing.
        val want = values.flag(ENABLED)
            ?: throw settingRefusal("input_invalid", "reason" to "value_missing")
        // The skill is looked up again rather than taken from the last read, so the comparison
        // below uses the current state.
        val at = located(card)
        // Навык уже в нужном состоянии — пустой успех, не ошибка.
        if (at.skill.enabled == want) return

        // run is given only the catalog and the skill, not the wanted value, so the early return
        // above keeps an already-matching skill from reaching it. Refused rethrows its failure to
        // the caller.
        when (val outcome = toggler.run(at.catalog, at.skill)) {
            is SkillToggle.Outcome.Applied -> store.applied(outcome.result)
            is SkillToggle.Outcome.Refused -> throw outcome.failure
        }
    }

    /**
     * Лист навыка по `skillId`, иначе — список навыков.
     */
    override fun route(card: SettingCard): Route {
        val skillId = card.target.word(SKILL_ID)
        return if (skillId != null) SkillRoute(skillId) else SkillsRoute
    }

    /** Находит навык по `skillId` в каталоге главной комнаты. */
    private suspend fun located(card: SettingCard): Located {
        val skillId = card.target.word(SKILL_ID)
            ?: throw settingRefusal("input_invalid", "reason" to "target_missing")

        // The catalog always comes from the main room and is fetched on every call, with no
        // caching here.
        val room = services.messenger.mainRoom().room.id
        val catalog = services.api.catalog(room)
        // The match is by exact id. A skill missing from the catalog is refused as
        // native_skill_not_found.
        val skill = catalog.items.find { it.id == skillId }
            ?: throw settingRefusal("native_skill_not_found")

        return Located(catalog, skill)
    }

    /**
     * Keeps the catalog together with the skill because toggling needs both.
     */
    private class Located(
        val catalog: NativeSkillCatalog,
        val skill: NativeSkillItem,
    )

    private companion object {
        /**
         * This key is read from the card target by head, route and located alike.
         */
        const val SKILL_ID = "skillId"

        const val ENABLED = "enabled"

        const val SOURCE = "source"

        const val SKILL_MISSING = "native_skill_not_found"
    }
}
