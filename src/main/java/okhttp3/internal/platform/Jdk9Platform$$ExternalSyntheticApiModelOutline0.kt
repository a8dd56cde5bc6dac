/*
 * Static helpers that each forward their arguments to one platform call: building an input-method
 * TextSnapshot or SurroundingText, or reading a ClassValue's entry for a class.
 */
package okhttp3.internal.platform

import android.view.inputmethod.SurroundingText
import android.view.inputmethod.TextSnapshot

object `Jdk9Platform$$ExternalSyntheticApiModelOutline0` {
    @JvmStatic
    fun m(surroundingText: SurroundingText, compositionStart: Int, compositionEnd: Int, cursorCapsMode: Int): TextSnapshot {
        return TextSnapshot(surroundingText, compositionStart, compositionEnd, cursorCapsMode)
    }

    @JvmStatic
    fun m(classValueCache: ClassValue<*>, cls: Class<*>): Any? {
        // ClassValue.get computes the value for cls on first use, then returns the cached one on
        // later calls.
        return classValueCache.get(cls)
    }

    @JvmStatic
    fun m(charSequence: CharSequence, selectionStart: Int, selectionEnd: Int, offset: Int): SurroundingText {
        return SurroundingText(charSequence, selectionStart, selectionEnd, offset)
    }

    @JvmStatic
    fun m() {
    }
}
