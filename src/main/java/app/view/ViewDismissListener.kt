/*
 * Runs the action on click, then hides the view held by the shared reference.
 */
package app.view

import android.view.View
import kotlin.jvm.internal.Ref

class ViewDismissListener(val action: () -> Unit, val viewRef: Ref.ObjectRef<View>) : View.OnClickListener {
    override fun onClick(view: View?) {
        action.invoke()
        viewRef.element.visibility = View.GONE
    }
}
