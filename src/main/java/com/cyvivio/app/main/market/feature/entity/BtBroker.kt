/*
 * Carries a broker's id and name between screens through a Parcel.
 */
package com.cyvivio.app.main.market.feature.entity

import android.os.Parcel
import android.os.Parcelable

/**
 * One Hong Kong broker as the broker list returns it: its id (kept as text) and its name. Passed
 * back from the broker search screen under the key "object".
 */
data class BtBroker(
    var brokerId: String = "",
    var name: String = ""
) : Parcelable {
    /**
     * Reads the two strings in the same order writeToParcel writes them; a null string becomes
     * empty.
     */
    constructor(parcel: Parcel) : this(parcel.readString() ?: "", parcel.readString() ?: "")

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(brokerId)
        parcel.writeString(name)
    }

    override fun describeContents(): Int = 0

    /**
     * Parcelable needs a static CREATOR, and naming the companion object CREATOR supplies it.
     */
    companion object CREATOR : Parcelable.Creator<BtBroker> {
        override fun createFromParcel(parcel: Parcel): BtBroker = BtBroker(parcel)

        override fun newArray(size: Int): Array<BtBroker?> = arrayOfNulls(size)
    }
}
