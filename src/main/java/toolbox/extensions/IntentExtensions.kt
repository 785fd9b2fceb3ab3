/*
 * Kotlin shorthands reading an int or a nullable string extra from an Intent.
 */
package toolbox.extensions

import android.content.Intent

fun Intent.getInt(key: String, default: Int): Int = getIntExtra(key, default)

fun Intent.getString(key: String): String? = getStringExtra(key)
