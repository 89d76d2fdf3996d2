package core

import android.content.SharedPreferences

/**
 * Key-value storage of one instance.
 */
class DataAccessor(val preferences: SharedPreferences)
