package app.miniapp.data.model

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData

/**
 * The view model's states are exposed read-only and created mutable.
 */
fun <T> LiveData<T>.toMutable(): MutableLiveData<T> = this as MutableLiveData<T>
