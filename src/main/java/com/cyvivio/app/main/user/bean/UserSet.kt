/*
 * Passes a mobile number, verification code and invite code between Android components as a
 * Parcelable; the three strings are written and read back in the same order, so both sides must
 * change together.
 */
package com.cyvivio.app.main.user.bean

import android.os.Parcel
import android.os.Parcelable

data class UserSet(val mobile: String = "", val verificationCode: String = "", val inviteCode: String = "") : Parcelable {

    /**
     * A null read from the parcel becomes an empty string.
     */
    constructor(parcel: Parcel) : this(
            parcel.readString() ?: "",
            parcel.readString() ?: "",
            parcel.readString() ?: ""
    )

    override fun writeToParcel(dest: Parcel?, flags: Int) {
        // A null destination is skipped, so nothing is written.
        dest?.apply {
            writeString(mobile)
            writeString(verificationCode)
            writeString(inviteCode)
        }
    }

    override fun describeContents(): Int {
        return 0
    }

    /**
     * Named CREATOR so Android finds the static field it needs to rebuild instances.
     */
    companion object CREATOR : Parcelable.Creator<UserSet> {
        override fun createFromParcel(parcel: Parcel): UserSet {
            return UserSet(parcel)
        }

        override fun newArray(size: Int): Array<UserSet?> {
            return arrayOfNulls(size)
        }
    }
}
