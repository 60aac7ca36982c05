/*
 * Contract for one settings surface. read pulls current values from the surface's own source,
 * lines turns them into rows, and write persists edits. By default, applyDecided sends confirmed
 * submits to write, and perform throws for any action unless it is overridden.
 */
package life.lifeos.core.featurekit.settings

import kotlinx.serialization.json.JsonElement
import life.lifeos.core.navigation.Route

// 设定面拥有者:一个设定面怎么读、怎么呈现成行、怎么写。
interface SettingSurfaceOwner {
    /**
     * The default perform error message includes this next to the action key.
     */
    val surface: String // 设定面 id

    // 值落在网关还是本机。
    val applier: SettingApplier

    // 卡的跳转路由;null 表示无。
    fun route(card: SettingCard): Route?

    // 默认可写;只读的设定面返回 false。
    val writable: Boolean
        get() = true

    // 卡头:图标、标题、位置。
    fun head(card: SettingCard): SettingHeadText

    // 读:从各自的真相读出当前值。
    suspend fun read(card: SettingCard): Map<String, JsonElement>

    // 把值映射成卡内的行。
    fun lines(card: SettingCard, values: Map<String, JsonElement>): List<SettingLineSpec>

    // 写:把值真正落地。
    suspend fun write(card: SettingCard, values: Map<String, JsonElement>)

    // 提交行确认后的写入;默认交给 write。
    suspend fun applyDecided(card: SettingCard, values: Map<String, JsonElement>) =
        write(card, values)

    // 执行动作行的动作;未实现的动作抛出 UnsupportedOperationException。
    suspend fun perform(card: SettingCard, action: String): Unit =
        throw UnsupportedOperationException("setting_action_unknown:$surface:$action")
}
