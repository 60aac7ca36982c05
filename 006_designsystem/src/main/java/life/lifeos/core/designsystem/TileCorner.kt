package life.lifeos.core.designsystem

/**
 * The two tile corner-radius percentages. Agent tiles are rounder than
 * system/utility tiles.
 */
public enum class TileCorner(
    public val percent: Int,
) {
    /**
     * Values are percentages. Agent must stay above System to keep agent tiles rounder.
     */
    Agent(35),
    System(30),
}
