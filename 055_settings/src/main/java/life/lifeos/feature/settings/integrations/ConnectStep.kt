package life.lifeos.feature.settings.integrations

/** Where the connect flow is. */
enum class ConnectStep { Name, Connect, Agents, Rights, Done }
