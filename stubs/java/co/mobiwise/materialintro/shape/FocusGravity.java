// Stands in for: co.mobiwise.materialintro.shape.FocusGravity of the MaterialIntroView app-tour library
// (not served by Maven Central): where on its target a tour step's highlight is centred.
package co.mobiwise.materialintro.shape;

/**
 * This stub has only CENTER, while the library also has LEFT and RIGHT.
 */
public enum FocusGravity {
    /** The highlight is centred on the target. */
    CENTER
}
