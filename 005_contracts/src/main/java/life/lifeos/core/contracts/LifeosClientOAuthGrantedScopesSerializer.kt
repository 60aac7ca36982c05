/*
 * Serializes granted-scopes values as their raw string; `of` turns any unmatched string into
 * `Unknown`.
 */
package life.lifeos.core.contracts

public object LifeosClientOAuthGrantedScopesSerializer :
    OpenEnumSerializer<LifeosClientOAuthGrantedScopes>(
        "LifeosClientOAuthGrantedScopes",
        LifeosClientOAuthGrantedScopes::of,
        { it.raw },
    )
