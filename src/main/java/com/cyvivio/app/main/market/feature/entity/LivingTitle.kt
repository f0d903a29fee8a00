/*
 * Holds a flat record of ids, strings and a status, and makes it Parcelable so Android can pass it
 * through a Parcel. writeToParcel and the Parcel constructor must read and write fields in one
 * order. CREATOR rebuilds instances from a Parcel.
 */
package com.cyvivio.app.main.market.feature.entity

import android.os.Parcel
import android.os.Parcelable

/**
 * Description：老师职称
 */
data class LivingTitle(
    var id: Int = 0,
    var name: String = "",
    var header: String = "",
    var status: Int = 0,
    var introduction: String = "",
    var videoLink: String = "",
    var ruleNumber: String = ""
) : Parcelable {
    /**
     * Reads seven values in exactly the order writeToParcel writes them. A null string read back
     * becomes an empty string.
     */
    constructor(parcel: Parcel) : this(
        parcel.readInt(),
        parcel.readString() ?: "",
        parcel.readString() ?: "",
        parcel.readInt(),
        parcel.readString() ?: "",
        parcel.readString() ?: "",
        parcel.readString() ?: ""
    )

    /**
     * Any reorder or new field here must be mirrored in the Parcel constructor, or later values
     * are read into the wrong fields.
     */
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeInt(id)
        parcel.writeString(name)
        parcel.writeString(header)
        parcel.writeInt(status)
        parcel.writeString(introduction)
        parcel.writeString(videoLink)
        parcel.writeString(ruleNumber)
    }

    override fun describeContents(): Int {
        return 0
    }

    /**
     * Android's Parcelable mechanism looks up this object by the name CREATOR to unparcel
     * instances and arrays.
     */
    companion object CREATOR : Parcelable.Creator<LivingTitle> {
        override fun createFromParcel(parcel: Parcel): LivingTitle {
            return LivingTitle(parcel)
        }

        override fun newArray(size: Int): Array<LivingTitle?> {
            return arrayOfNulls(size)
        }
    }
}
