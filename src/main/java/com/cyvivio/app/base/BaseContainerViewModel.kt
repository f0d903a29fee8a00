/*
 * Holds the text for the container title bar's right-hand button. A null or empty value hides the
 * button.
 */
package com.cyvivio.app.base

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel

class BaseContainerViewModel : ViewModel() {

    val rightText = MutableLiveData<String>()
}
