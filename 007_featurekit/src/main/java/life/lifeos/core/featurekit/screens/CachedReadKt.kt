package life.lifeos.core.featurekit.screens
