package life.lifeos.core.designsystem

import androidx.compose.runtime.Immutable

/**
 * A tab item. [testKey] defaults to the kebab-case form of [id].
 */
@Immutable
data class TabItem<ID>(
    val id: ID,
    val title: String,
    val testKey: String = TestKey.kebab(id.toString()),
)
