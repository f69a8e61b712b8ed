package insight.cloud

/**
 * Where the service runs; Local turns off analytics, asset versioning and the HTTPS redirect.
 */
sealed trait Environment

object Environment {
	case object Local extends Environment
	case object Production extends Environment
}
