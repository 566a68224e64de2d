/*
 * Pairs a detection method with two text strings and a timeout defaulting to 5_000.
 */
package evmevel.activeliveliness.android.ui.model

import evmevel.activeliveliness.android.utils.DetectionMethods

data class DetectionModel(
    val type: DetectionMethods,
    val en: String,
    val ta: String,
    val timeoutSeconds: Long = 5_000
)
