/*
 * Three button weights used by submit and action rows.
 */
package life.lifeos.core.featurekit.settings

// 按钮的含义档位。
enum class SettingButtonKind {
    Primary,
    Secondary,
    Danger,
}
