package life.lifeos.core.designsystem
