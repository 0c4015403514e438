/*
 * A point-entry field that checks the typed number against the bounds set by setValues, shows a
 * matching error and reports every result to the registered callback. Each text change re-parses
 * the input into value, recomputes isValid, toggles the error view and, when invalid, fills in a
 * singular or plural message for the bound that failed. Both bounds default to 1, so setValues
 * should come before the user types.
 */
package drataren.workmates.kotlin.wallet.ui

import android.content.Context
import android.text.Editable
import android.text.TextWatcher
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.TextView
import drataren.android.framework.function.IAction1
import drataren.android.framework.helper.StringHelper
import drataren.workmates.R
import drataren.workmates.kotlin.share.helper.ShareHelper

class InputPointView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : LinearLayout(context, attrs) {

    private val errorView: View
    private val edtValue: EditText
    private val txtError: TextView
    private val txtInfo: TextView

    private var value = 0L
    /**
     * Readable by callers but changed only by the text watcher.
     */
    var isValid = false
        private set
    private var validAction: IAction1<in Boolean>? = null

    private var minValue = 1
    private var maxValue = 1
    private var pointValue = 1

    init {
        LayoutInflater.from(context).inflate(R.layout.view_input_point, this)

        errorView = findViewById(R.id.errorView)
        edtValue = findViewById(R.id.edtValue)
        txtError = findViewById(R.id.txtError)
        txtInfo = findViewById(R.id.txtInfo)

        edtValue.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}

            override fun afterTextChanged(s: Editable?) {
                val text = s?.toString() ?: ""
                // Empty text is not treated as an error, so clearing the field hides the error
                // view instead of showing one.
                val isInputValid = !StringHelper.isEmpty(text)
                // valid number
                value = if (isInputValid && (text[0] != '0')) StringHelper.parseLong(text, Long.MAX_VALUE) else 0L

                // check range
                isValid = value > 0 && minValue <= value && value <= maxValue

                // show error
                ShareHelper.visibleView(errorView, isInputValid && !isValid)

                // error info
                if (!isValid && isInputValid) {
                    // With min 10 and max 50, input 5 gives the minimum message filled with 10.
                    // Input 80 gives the not-enough message filled with 50, and a leading-zero
                    // input falls into the minimum branch.
                    val error = if (value < minValue) {
                        minValue to if (ShareHelper.isPlural(minValue)) R.string.minimum_points_required else R.string.minimum_point_required
                    } else {
                        maxValue to if (ShareHelper.isPlural(maxValue)) R.string.points_not_enough else R.string.point_not_enough
                    }
                    // The chosen string is used as a format pattern, and the bound fills its
                    // placeholder.
                    val stringValue = resources.getString(error.second)
                    txtError.text = stringValue.format(error.first)
                }

                // perform valid action
                validAction?.call(isValid)
            }
        })
    }

    fun getValue(): Int = value.toInt()

    fun setInfoText(text: CharSequence) {
        txtInfo.text = text
    }

    /**
     * Changing the bounds does not re-check the text already entered; the new values apply from
     * the next edit.
     */
    fun setValues(min: Int, max: Int, point: Int) {
        minValue = min
        maxValue = max
        pointValue = point
    }

    /**
     * The action is called after every text change, including valid and empty input.
     */
    fun setValidAction(action: IAction1<in Boolean>) {
        validAction = action
    }

}
