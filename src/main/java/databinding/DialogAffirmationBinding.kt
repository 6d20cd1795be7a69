/*
 * Inflates dialog_affirmation with no parent and finds its input layout and edit text once. A
 * missing id makes construction fail with a NullPointerException.
 */
package databinding

import android.view.LayoutInflater
import android.view.View
import com.google.android.material.textfield.TextInputEditText
import com.google.android.material.textfield.TextInputLayout
import com.norvelio.quitzilla.R

/** The views of dialog_affirmation. */
class DialogAffirmationBinding private constructor(val root: View) {
    val inputLayout: TextInputLayout = root.findViewById<TextInputLayout>(R.id.inputLayout)!!
    val editText: TextInputEditText = root.findViewById<TextInputEditText>(R.id.editText)!!

    companion object {
        fun inflate(inflater: LayoutInflater) =
            DialogAffirmationBinding(inflater.inflate(R.layout.dialog_affirmation, null, false))
    }
}
