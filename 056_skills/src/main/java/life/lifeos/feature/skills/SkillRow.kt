/*
 * Renders one skill entry in the skills list, plus the switch that turns the skill on or off.
 * SkillRow builds a ListRow whose tap pushes a SkillRoute through the store's navigator, if there
 * is one. Its trailing slot shows SkillSwitch only when access.available is true. The switch
 * launches store.toggle in a coroutine and is disabled while access.busyId is set.
 */
package life.lifeos.feature.skills

import androidx.compose.foundation.layout.Column
import androidx.compose.runtime.Composable
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.semantics.contentDescription
import androidx.compose.ui.semantics.semantics
import kotlinx.coroutines.launch
import life.lifeos.core.contracts.NativeSkillItem
import life.lifeos.core.designsystem.Haptic
import life.lifeos.core.designsystem.HapticOnChange
import life.lifeos.core.designsystem.LifeOSSwitch
import life.lifeos.core.designsystem.ListRow
import life.lifeos.core.designsystem.RowLeading
import life.lifeos.core.designsystem.RowTrailing
import life.lifeos.core.designsystem.text
import life.lifeos.core.navigation.SkillRoute
import life.lifeos.core.strings.StringKeys
import life.lifeos.feature.skills.rules.SkillCategoryIcon

/**
 * 技能列表一行：左側圖示（分類）/ 名稱 / 描述 / 右側開關（可切換時才顯示）。點行 push `SkillRoute`；
 * 開關切換走 launch toggle（不彈詳情）。
 */
@Composable
fun SkillRow(skill: NativeSkillItem, store: SkillsCatalogStore, access: ToggleAccess) {
    // The scope is tied to this composition, so a toggle still running is cancelled if the row
    // leaves the screen.
    val scope = rememberCoroutineScope()
    val openLabel = text(StringKeys.messengerSkillsRowOpen, mapOf("name" to skill.name))
    Column(modifier = Modifier.testTag("skills-row")) {
        ListRow(
            skill.name,
            "skills-row-open",
            onClick = { store.services.navigator?.push(SkillRoute(skill.id)) },
            modifier = Modifier
                .semantics { contentDescription = openLabel },
            sub = skill.description.ifEmpty { null },
            leading = RowLeading.Icon(SkillCategoryIcon.of(skill.category)),
            trailing = RowTrailing.Custom {
                // When toggling is unavailable, no switch is drawn at all, but tapping the row
                // still opens the detail route.
                if (access.available) {
                    // Any non-null busyId disables the switches on every row, not just the busy
                    // skill's row.
                    val toggle: (() -> Unit)? =
                        if (access.busyId == null) ({ scope.launch { store.toggle(skill.id) } }) else null
                    SkillSwitch(skill = skill, testId = "skills-row-switch", toggle = toggle)
                }
            },
        )
    }
}

/** 啟用/停用的 `LifeOSSwitch`；`toggle == null` 即停用（有 in-flight）。 */
@Composable
fun SkillSwitch(skill: NativeSkillItem, testId: String, toggle: (() -> Unit)?) {
    // The label names the action the switch will perform, so an enabled skill is announced with
    // the disable text.
    val key = if (skill.enabled) StringKeys.messengerSkillsToggleDisable else StringKeys.messengerSkillsToggleEnable
    val label = text(key, mapOf("name" to skill.name))
    HapticOnChange(Haptic.Selection, skill.enabled)
    // Passing toggle != null as the enabled flag greys the switch out, and the null-safe invoke
    // makes taps do nothing.
    LifeOSSwitch(
        skill.enabled,
        { toggle?.invoke() },
        Modifier.testTag(testId).semantics { contentDescription = label },
        toggle != null,
        true,
    )
}
