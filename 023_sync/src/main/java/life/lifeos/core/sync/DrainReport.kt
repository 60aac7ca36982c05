package life.lifeos.core.sync

/** What one outbox drain run produced. */
public class DrainReport(
    public val delivered: Int = 0,
    public val blocked: Boolean = false,
)
