/*
 * Tags where a surface's values land; raw holds the wire string.
 */
package life.lifeos.core.featurekit.settings

// 数据怎么落地:网关(server)还是本机(device)。
enum class SettingApplier(
    val raw: String,
) {
    Server("server"),
    Device("device"),
}
