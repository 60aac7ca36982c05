package life.lifeos.core.designsystem

/**
 * How a menu row presents itself. `Soon` is a disabled row that is also legible as an unfinished idea; keeping it separate from [Disabled] lets copy and treatment explain the difference without making disabled mean "broken".
 */
enum class MenuItemState {
    Enabled,
    Disabled,
    Soon,
    Expanded,
}
