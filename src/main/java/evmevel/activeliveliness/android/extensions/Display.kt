package evmevel.activeliveliness.android.extensions

/** Width and height of the display in pixels (Activity.screenWidthHeight). */
data class Display(val width: Int, val height: Int)
