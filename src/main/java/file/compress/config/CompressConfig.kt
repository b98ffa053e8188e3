package file.compress.config

import id.zelory.compressor.constraint.Constraint
import id.zelory.compressor.constraint.DefaultConstraint

/**
 * The steps FileCompressor runs on a file, in order; each is one of the Compressor library's
 * constraints.
 */
class CompressConfig {
    val steps = mutableListOf<Constraint>()
}

/**
 * The Compressor library's default step: at most 612 x 816, JPEG, quality 80.
 */
fun CompressConfig.configureDefaults() {
    steps.add(DefaultConstraint())
}
