package core

import android.content.SharedPreferences

/**
 * Key-value storage of one instance's in-app data.
 */
class DataAccessor(val preferences: SharedPreferences)
