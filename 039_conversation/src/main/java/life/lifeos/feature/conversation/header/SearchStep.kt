package life.lifeos.feature.conversation.header

/**
 * 搜索状态：当前阶段、搜索词与已加载的页数。
 */
internal class SearchStep(
    val current: SearchPhase,
    val query: String,
    val pages: Int,
)
