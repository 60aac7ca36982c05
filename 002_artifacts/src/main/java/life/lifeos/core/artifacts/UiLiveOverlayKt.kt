package life.lifeos.core.artifacts
