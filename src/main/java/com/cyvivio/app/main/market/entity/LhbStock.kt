/*
 * Holds a ranked stock entry parsed by Gson and passed between Android components as a Parcelable.
 * The Parcel constructor and writeToParcel must keep the same field order.
 */
package com.cyvivio.app.main.market.entity

import android.os.Parcel
import android.os.Parcelable
import com.google.gson.annotations.SerializedName

data class LhbStock(
        @SerializedName("Type")var type: Int = 0,
        @SerializedName("Market")var market: Int = 0,
        @SerializedName("Code")var code: String? = "",
        @SerializedName("LhbID")var lhbId: Int = 0,
        @SerializedName("CapitalType")var capitalType: String? = "",
        var onListDate: String? = "",
):  Parcelable {
    /**
     * The read order must match writeToParcel: type, market, code, lhbId, capitalType, then
     * onListDate.
     */
    constructor(parcel: Parcel) : this(
        parcel.readInt(),
        parcel.readInt(),
        parcel.readString(),
        parcel.readInt(),
        parcel.readString(),
        parcel.readString(),
    )

    override fun writeToParcel(dest: Parcel?, flags: Int) {
        // A null destination writes nothing.
        dest?.let {
            it.writeInt(type)
            it.writeInt(market)
            it.writeString(code)
            it.writeInt(lhbId)
            it.writeString(capitalType)
            it.writeString(onListDate)
        }
    }

    override fun describeContents(): Int {
        // Returns 0 because no file descriptors are written.
        return 0
    }

    /**
     * Android looks up a static field named CREATOR, which this named companion object supplies.
     */
    companion object CREATOR : Parcelable.Creator<LhbStock> {
        override fun createFromParcel(parcel: Parcel): LhbStock {
            return LhbStock(parcel)
        }

        override fun newArray(size: Int): Array<LhbStock?> {
            return arrayOfNulls(size)
        }
    }
}
