/*
 * Visibility shorthands: show makes a view visible, hide removes it from layout, and each Fragment
 * form only forwards to the view's own.
 */
package evmevel.activeliveliness.android.extensions

import android.view.View
import androidx.fragment.app.Fragment

fun View.show() {
    visibility = View.VISIBLE
}

fun View.hide() {
    visibility = View.GONE
}

/** Hidden but still taking its space. */
fun View.inVisible() {
    visibility = View.INVISIBLE
}

fun Fragment.show(view: View) = view.show()

fun Fragment.hide(view: View) = view.hide()

fun Fragment.inVisible(view: View) = view.inVisible()
