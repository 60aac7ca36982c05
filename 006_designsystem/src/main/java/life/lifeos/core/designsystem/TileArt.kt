package life.lifeos.core.designsystem

/**
 * The shared tile-art assets, each identified by its resource [stem].
 *
 *  - agents     → [AgentSky]..[AgentGray]
 *  - LifeOS     → the shared brand mark ([AgentLifeos])
 *  - Settings   → [SystemGray]
 *  - Favorites  → [SystemFavorites]
 */
public enum class TileArt(
    public val stem: String,
) {
    /**
     * Stems must match the resource names. Entry names can be renamed freely, but stems cannot.
     */
    AgentSky("agent_sky"),
    AgentSand("agent_sand"),
    AgentRose("agent_rose"),
    AgentMint("agent_mint"),
    AgentGray("agent_gray"),
    AgentLifeos("agent_lifeos"),
    SystemGray("system_gray"),
    SystemFavorites("system_favorites"),
}
