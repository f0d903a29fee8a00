/*
 * Holds a yearly earn-rate summary for one org version, with its per-item rows, and passes it
 * between Android components as a Parcel. The outer class and the nested item class each write
 * their fields in a fixed sequence in writeToParcel and read them back in that same sequence in
 * their Parcel constructor. Each CREATOR companion builds an instance from a Parcel, and the item
 * list is rebuilt through DSItem's CREATOR.
 */
package com.cyvivio.app.main.market.feature.entity

import android.os.Parcel
import android.os.Parcelable

class DataShow(
    var type: Int? = 0,
    var tradeDayLastYear: String? = "",
    var orgVersionId: Int? = 1,
    var orgVersionName: String? = "",
    var orgVersionEarnRateVoItemList: MutableList<DSItem>? = arrayListOf()
) : Parcelable {
    /**
     * This reads fields in exactly the order writeToParcel writes them, so changing one side
     * without the other shifts every later field. The nullable Ints go through readValue, so a
     * null written by writeValue comes back as null instead of 0.
     */
    constructor(parcel: Parcel) : this(
        (parcel.readValue(Int::class.java.classLoader) as? Int),
        parcel.readString(),
        (parcel.readValue(Int::class.java.classLoader) as? Int),
        parcel.readString(),
        parcel.createTypedArrayList(DSItem)
    ) {
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeValue(type)
        parcel.writeString(tradeDayLastYear)
        parcel.writeValue(orgVersionId)
        parcel.writeString(orgVersionName)
        // writeTypedList pairs with createTypedArrayList(DSItem) in the constructor; a null list
        // is written as a length marker and read back as null.
        parcel.writeTypedList(orgVersionEarnRateVoItemList)
    }

    override fun describeContents(): Int {
        return 0
    }

    data class DSItem(
        var chooseType: Int? = 0,
        var stockNum: Int? = 0,
        var earnRateAvg: Float? = 0.0f,
        var earnRateYear: Float? = 0.0f
    ) : Parcelable {
        /**
         * The order must match writeToParcel below: chooseType, stockNum, earnRateAvg, then
         * earnRateYear.
         */
        constructor(parcel: Parcel) : this(
            parcel.readValue(Int::class.java.classLoader) as? Int,
            parcel.readValue(Int::class.java.classLoader) as? Int,
            parcel.readValue(Float::class.java.classLoader) as? Float,
            parcel.readValue(Float::class.java.classLoader) as? Float
        ) {
        }

        override fun writeToParcel(parcel: Parcel, flags: Int) {
            parcel.writeValue(chooseType)
            parcel.writeValue(stockNum)
            parcel.writeValue(earnRateAvg)
            parcel.writeValue(earnRateYear)
        }

        override fun describeContents(): Int {
            return 0
        }

        companion object CREATOR : Parcelable.Creator<DSItem> {
            override fun createFromParcel(parcel: Parcel): DSItem {
                return DSItem(parcel)
            }

            override fun newArray(size: Int): Array<DSItem?> {
                return arrayOfNulls(size)
            }
        }

    }

    companion object CREATOR : Parcelable.Creator<DataShow> {
        override fun createFromParcel(parcel: Parcel): DataShow {
            return DataShow(parcel)
        }

        override fun newArray(size: Int): Array<DataShow?> {
            return arrayOfNulls(size)
        }
    }
}
