package life.lifeos.feature.webscreens

import life.lifeos.core.designsystem.icons.IconName
import life.lifeos.core.featurekit.FeatureModule
import life.lifeos.core.featurekit.FeatureRegistrar
import life.lifeos.core.featurekit.MenuEntry
import life.lifeos.core.featurekit.MenuGroup
import life.lifeos.core.strings.StringKeys

/**
 * webScreens 特性的 FeatureModule，将本特性的 soon 占位菜单项登记到 registrar。
 */
public object WebScreensFeatureModule : FeatureModule {
    override val name: String = "WebScreens"

    override fun register(registrar: FeatureRegistrar) {
        // Every entry in soonEntries is handed to registrar.menuEntry in list order, and this
        // module registers nothing else.
        soonEntries.forEach(registrar::menuEntry)
    }

    /**
     * Positions are counted within each group: the Tools entries use 40, 50 and 60, and the
     * Settings entries use 10, 20 and 30. The list is filled when the object is initialized, so it
     * is already complete whenever register runs.
     */
    internal val soonEntries: List<MenuEntry> = listOf(
        MenuEntry.soon(
            feature = "wiki",
            title = StringKeys.nativeNavigationKnowledgeBase,
            group = MenuGroup.Tools,
            position = 40,
            systemImage = IconName.BOOK,
        ),
        MenuEntry.soon(
            feature = "memory",
            title = StringKeys.navigationMemory,
            group = MenuGroup.Tools,
            position = 50,
            systemImage = IconName.BRAIN,
        ),
        MenuEntry.soon(
            feature = "voice",
            title = StringKeys.navigationVoice,
            group = MenuGroup.Tools,
            position = 60,
            systemImage = IconName.MICROPHONE,
        ),
        MenuEntry.soon(
            feature = "ai-key",
            title = StringKeys.navigationAiKey,
            group = MenuGroup.Settings,
            position = 10,
            systemImage = IconName.KEY,
        ),
        MenuEntry.soon(
            feature = "devices",
            title = StringKeys.navigationDevices,
            group = MenuGroup.Settings,
            position = 20,
            systemImage = IconName.DEVICE_PHONE,
        ),
        MenuEntry.soon(
            feature = "revival",
            title = StringKeys.navigationRevival,
            group = MenuGroup.Settings,
            position = 30,
            systemImage = IconName.LIFEBUOY,
        ),
    )
}
