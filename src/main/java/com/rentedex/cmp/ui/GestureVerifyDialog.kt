/*
 * Builds the unlock dialog in code: a hint, the GestureLockView grid and a sign-in link stacked
 * vertically. The grid passes each finished stroke to verify, which compares it with password and
 * either succeeds, counts a miss, or fails after MAX_WRONG misses. Success, failure and the
 * sign-in link each dismiss the dialog before calling gestureVerifyResultCallback, and the dismiss
 * listener then restores the activity's orientation.
 */
package com.rentedex.cmp.ui

import android.app.Activity
import android.app.Dialog
import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.view.Gravity
import android.view.MotionEvent
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import com.rentedex.cmp.R
import com.rentedex.cmp.common.extentions.dpToPx

/**
 * Unlocking with the user's gesture: a 3x3 grid of dots (numbered 1 to 9 across); the dots a
 * stroke passes make the pattern, which must equal the password (e.g. "14789"). Five wrong
 * patterns, or the "sign in again" link, fail the unlock. The screen's orientation
 * (screenOrientation) is set back when the dialog closes. cancelable: back closes it.
 */
class GestureVerifyDialog(
    private val activity: Activity,
    private val screenOrientation: Int,
    private val password: String,
    cancelable: Boolean,
    userId: String?,
    userName: String?,
) : Dialog(activity, android.R.style.Theme_DeviceDefault_Light_NoActionBar_Fullscreen) {
    /**
     * Set by the caller after construction; while it is null, outcomes still close the dialog but
     * tell no one.
     */
    var gestureVerifyResultCallback: ResultCallback? = null
    /**
     * Misses so far in this dialog; nothing resets it.
     */
    private var wrong = 0
    private val hint: TextView
    val lockView: GestureLockView

    init {
        setCancelable(cancelable)
        ownerActivity = activity
        hint = TextView(context).apply {
            // The hint names the user by userName, else userId, else an empty string.
            text = context.getString(R.string.gesture_hint, userName ?: userId ?: "")
            gravity = Gravity.CENTER
        }
        lockView = GestureLockView(context) { pattern -> verify(pattern) }
        val forget = TextView(context).apply {
            setText(R.string.auth_toLogin)
            gravity = Gravity.CENTER
            setPadding(0, dpToPx(16), 0, dpToPx(16))
            setOnClickListener {
                dismiss()
                gestureVerifyResultCallback?.onToLogin()
            }
        }
        setContentView(LinearLayout(context).apply {
            orientation = LinearLayout.VERTICAL
            setBackgroundColor(Color.WHITE)
            addView(hint, LinearLayout.LayoutParams(-1, dpToPx(80)))
            addView(lockView, LinearLayout.LayoutParams(-1, 0, 1f))
            addView(forget)
        })
        // Runs on every dismissal, including back when cancelable, so the orientation is restored
        // on all paths.
        setOnDismissListener { activity.requestedOrientation = screenOrientation }
    }

    /** Checks a drawn pattern (dot numbers, e.g. "14789"). */
    fun verify(pattern: String) {
        // The pattern lists dot numbers in stroke order, so the same dots drawn in another order
        // do not match.
        if (pattern == password) {
            dismiss()
            gestureVerifyResultCallback?.onSuccess()
            return
        }
        wrong++
        if (wrong >= MAX_WRONG) {
            dismiss()
            gestureVerifyResultCallback?.onFailed()
        } else {
            // E.g. after the second miss the hint reports 3 tries left; the fifth miss fails the
            // unlock instead.
            hint.text = context.getString(R.string.gesture_wrong, MAX_WRONG - wrong)
        }
    }

    interface ResultCallback {
        fun onSuccess()

        fun onFailed()

        /** The user chose to sign in with the password instead. */
        fun onToLogin()
    }

    companion object {
        const val MAX_WRONG = 5
    }

    /** The 3x3 dots; a stroke's dots go to onPattern when the finger lifts. */
    class GestureLockView(context: Context, private val onPattern: (String) -> Unit) : View(context) {
        /**
         * Dots of the current stroke, each at most once, in the order they were reached.
         */
        private val passed = StringBuilder()
        private val paint = Paint(Paint.ANTI_ALIAS_FLAG)

        override fun onTouchEvent(event: MotionEvent): Boolean {
            when (event.actionMasked) {
                MotionEvent.ACTION_DOWN -> {
                    passed.setLength(0)
                    dotAt(event.x, event.y)
                }
                MotionEvent.ACTION_MOVE -> dotAt(event.x, event.y)
                MotionEvent.ACTION_UP -> {
                    // The redraw runs after passed is cleared below, so the grid goes back to all
                    // gray when the finger lifts.
                    invalidate()
                    if (passed.isNotEmpty()) onPattern(passed.toString())
                    passed.setLength(0)
                }
            }
            // Returning true for ACTION_DOWN is what lets the view receive the MOVE and UP events
            // of the stroke.
            return true
        }

        private fun dotAt(x: Float, y: Float) {
            val cell = cell()
            // Any touch inside a dot's cell selects it, not only the circle: in a 900x1500 view
            // the cell is 300 and the grid starts at y 300, so a touch at (450, 700) is column 1,
            // row 1, dot '5'.
            val column = ((x - left()) / cell).toInt()
            val row = ((y - top()) / cell).toInt()
            if (column !in 0..2 || row !in 0..2) return
            val dot = '1' + row * 3 + column
            if (passed.indexOf(dot.toString()) < 0) {
                passed.append(dot)
                invalidate()
            }
        }

        private fun cell(): Float = minOf(width, height) / 3f

        private fun left(): Float = (width - cell() * 3) / 2

        private fun top(): Float = (height - cell() * 3) / 2

        override fun onDraw(canvas: Canvas) {
            val cell = cell()
            for (i in 0 until 9) {
                paint.color = if (passed.indexOf(('1' + i).toString()) >= 0) Color.rgb(0x29, 0x79, 0xff) else Color.GRAY
                canvas.drawCircle(left() + cell * (i % 3 + 0.5f), top() + cell * (i / 3 + 0.5f), cell / 6, paint)
            }
        }
    }
}
