// Stand-in for EasyFloat 2.x (com.lzf.easyfloat), a floating-window helper no registry serves: a
// small implementation over WindowManager. Each float is an app overlay window (it needs the
// "draw over other apps" permission) kept under its tag until dismissAppFloat.
package com.lzf.easyfloat

import android.content.Context
import android.graphics.PixelFormat
import android.os.Build
import android.provider.Settings
import android.view.LayoutInflater
import android.view.View
import android.view.WindowManager
import com.lzf.easyfloat.enums.ShowPattern

class EasyFloat {

    class Callbacks {
        internal var createResult: ((Boolean, String?, View?) -> Unit)? = null
        internal var show: ((View) -> Unit)? = null
        internal var hide: ((View) -> Unit)? = null
        internal var dismiss: (() -> Unit)? = null

        fun createResult(action: (isCreated: Boolean, msg: String?, view: View?) -> Unit) {
            createResult = action
        }

        fun show(action: (View) -> Unit) {
            show = action
        }

        fun hide(action: (View) -> Unit) {
            hide = action
        }

        fun dismiss(action: () -> Unit) {
            dismiss = action
        }
    }

    class Builder internal constructor(private val context: Context) {
        private var layoutId = 0
        /**
         * showPattern is kept but never read, so every float here stays up in all app states;
         * EasyFloat uses the pattern to limit the float to the current activity, to the foreground
         * or to the background.
         */
        private var showPattern = ShowPattern.ALL_TIME
        private var tag: String = DEFAULT_TAG
        /**
         * dragEnable only decides whether the window takes touches, and no dragging is done; in
         * EasyFloat the user can move the float when it is true.
         */
        private var dragEnable = true
        private var gravity = 0
        private var offsetX = 0
        private var offsetY = 0
        private val callbacks = Callbacks()

        fun setLayout(layoutId: Int): Builder = apply { this.layoutId = layoutId }

        fun setShowPattern(showPattern: ShowPattern): Builder = apply { this.showPattern = showPattern }

        fun setTag(tag: String?): Builder = apply { this.tag = tag ?: DEFAULT_TAG }

        fun setDragEnable(dragEnable: Boolean): Builder = apply { this.dragEnable = dragEnable }

        fun setGravity(gravity: Int, offsetX: Int = 0, offsetY: Int = 0): Builder = apply {
            this.gravity = gravity
            this.offsetX = offsetX
            this.offsetY = offsetY
        }

        fun registerCallback(builder: Callbacks.() -> Unit): Builder = apply { callbacks.builder() }

        fun show() {
            // Without the overlay permission, creation just fails with a message here; EasyFloat
            // asks the user for the permission and creates the float once it is granted.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && !Settings.canDrawOverlays(context)) {
                callbacks.createResult?.invoke(false, "No permission to draw over other apps", null)
                return
            }
            if (floats.containsKey(tag)) {
                callbacks.createResult?.invoke(false, "Tag exists: $tag", null)
                return
            }
            val appContext = context.applicationContext
            val view = LayoutInflater.from(appContext).inflate(layoutId, null)
            val params = WindowManager.LayoutParams(
                WindowManager.LayoutParams.WRAP_CONTENT,
                WindowManager.LayoutParams.WRAP_CONTENT,
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY
                else @Suppress("DEPRECATION") WindowManager.LayoutParams.TYPE_PHONE,
                WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE or
                        (if (dragEnable) 0 else WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE),
                PixelFormat.TRANSLUCENT
            )
            params.gravity = gravity
            params.x = offsetX
            params.y = offsetY
            try {
                windowManager(appContext).addView(view, params)
            } catch (e: Exception) {
                callbacks.createResult?.invoke(false, e.message, null)
                return
            }
            floats[tag] = Pair(view, callbacks)
            callbacks.createResult?.invoke(true, null, view)
            callbacks.show?.invoke(view)
        }
    }

    companion object {
        private const val DEFAULT_TAG = "default"
        private val floats = HashMap<String, Pair<View, Callbacks>>()

        @JvmStatic
        fun with(context: Context): Builder = Builder(context)

        @JvmStatic
        @JvmOverloads
        fun dismissAppFloat(tag: String? = null) {
            val (view, callbacks) = floats.remove(tag ?: DEFAULT_TAG) ?: return
            try {
                windowManager(view.context).removeView(view)
            } catch (ignored: Exception) {
            }
            callbacks.dismiss?.invoke()
        }

        private fun windowManager(context: Context) =
            context.getSystemService(Context.WINDOW_SERVICE) as WindowManager
    }
}
