package insight.cloud

/** Represents the state of the cloud system */
case class CloudState[T](
    templates: T,
    staticVersion: String,
    environment: Environment
)
