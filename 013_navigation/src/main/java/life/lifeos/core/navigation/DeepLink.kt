package life.lifeos.core.navigation
