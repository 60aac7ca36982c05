package life.lifeos.core.featurekit.connectors

/** One attempt's correlation key and its binding secret. */
public class ConnectorAttempt(
    public val key: String,
    public val binding: AppBinding,
)
