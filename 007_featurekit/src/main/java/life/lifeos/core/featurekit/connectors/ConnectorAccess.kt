package life.lifeos.core.featurekit.connectors

import life.lifeos.core.contracts.ConnectorScopeSet
import life.lifeos.core.contracts.ConnectorState
import life.lifeos.core.contracts.ConnectorView
import life.lifeos.core.contracts.ConnectorViewClient
import life.lifeos.core.strings.StringKeys

/**
 * What the client decides from one connector.
 */
public object ConnectorAccess {
    /**
     * The widest scope set LifeOS offers that the operator kept, or `null` when none
     * did or the client is not LifeOS.
     */
    public fun scopeSet(view: ConnectorView): ConnectorScopeSet? {
        if (view.client != ConnectorViewClient.Lifeos) return null
        // Unknown scope sets never match here. If the operator kept both Read and ReadSend, this
        // returns ReadSend.
        return WIDEST_FIRST.firstOrNull(view.scopeSets::contains)
    }

    /**
     * The operator narrowed the consent away from every scope set LifeOS can request.
     *
     * Only that case suppresses Connect.
     */
    public fun needsUpdate(view: ConnectorView): Boolean {
        if (!connectable(view)) return false
        if (!view.offered) return false
        // This check is needed because scopeSet returns null for every non-LifeOS client, so
        // without it any such view with scope sets would read as needing an update.
        if (view.client != ConnectorViewClient.Lifeos) return false
        // An empty scopeSets list does not count as narrowed, so Connect stays allowed. Only a
        // non-empty list holding none of the three known sets, such as only Unknown ones, blocks
        // it.
        return view.scopeSets.isNotEmpty() && scopeSet(view) == null
    }

    /**
     * Whether the install may begin the connection; `needsUpdate` is the sole gate here.
     */
    public fun canConnect(view: ConnectorView): Boolean = !needsUpdate(view)

    /** The recipient picker's "to an agent" path needs a delegating LifeOS client. */
    public fun toAgent(
        view: ConnectorView,
        recipient: ConnectorRecipient,
    ): Boolean = view.client == ConnectorViewClient.Lifeos && recipient.agentId != null

    /**
     * Whether to warn that an agent recipient affects all agents: only on the
     * "to an agent" path of a connected connector or one that needs attention.
     */
    public fun warnsAboutAllAgents(
        view: ConnectorView,
        recipient: ConnectorRecipient,
    ): Boolean = toAgent(view, recipient) &&
        (view.state == ConnectorState.Connected || view.state == ConnectorState.NeedsAttention)

    /** The title a scope set reads as; `null` for a key this build does not know. */
    public fun scopeTitle(scope: ConnectorScopeSet) =
        when (scope) {
            ConnectorScopeSet.Read -> StringKeys.conversationArtifactsConnectorScopeRead
            ConnectorScopeSet.ReadSend -> StringKeys.conversationArtifactsConnectorScopeReadSend
            ConnectorScopeSet.ReadSendManage ->
                StringKeys.conversationArtifactsConnectorScopeReadSendManage
            is ConnectorScopeSet.Unknown -> null
        }

    private fun connectable(view: ConnectorView): Boolean =
        view.state != ConnectorState.Connected && view.state != ConnectorState.Unavailable

    /**
     * The order matters: scopeSet takes the first entry the view contains, so the widest set must
     * stay first.
     */
    private val WIDEST_FIRST = listOf(
        ConnectorScopeSet.ReadSendManage,
        ConnectorScopeSet.ReadSend,
        ConnectorScopeSet.Read,
    )
}
