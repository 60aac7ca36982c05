package life.lifeos.core.shell

import life.lifeos.core.featurekit.FeatureModule
import life.lifeos.core.shell.session.ShellScopes

/** The input to [ShellServices]: configuration, scopes and feature modules. */
class ShellSetup(
    val configuration: ShellConfiguration,
    val scopes: ShellScopes,
    val features: List<FeatureModule>,
)
