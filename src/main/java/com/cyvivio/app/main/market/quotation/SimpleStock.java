/*
 * A market/code pair used as the stock handle passed to the RequestUtils request builders. It
 * extends SymbolMark, and each constructor fills in idtype and pushType, which SimpleStock does
 * not declare. Parcelling goes entirely through SymbolMark's constructor and writer, and toString
 * returns the SymbolMark key.
 */
package com.cyvivio.app.main.market.quotation;

import android.os.Parcel;
import android.os.Parcelable;

public class SimpleStock extends SymbolMark {
    /**
     * Shared placeholder with market id -1, an empty code and the default idtype 1.
     */
    public static SimpleStock EMPTY = new SimpleStock(-1, "");

    /**
     * Code-based handle; idtype defaults to 1.
     */
    public SimpleStock(int marketId, String code) {
        this(marketId, code, 1);
    }

    /**
     * Market-plus-type handle with an empty code, as used for the idtype/marketid fields of
     * ranking and list queries.
     */
    public SimpleStock(int marketId, int idtype) {
        this(marketId, "", idtype);
    }

    public SimpleStock(int marketId, String code, int idtype) {
        super(marketId, code);
        this.idtype = idtype;
        // Every non-parcel constructor sets pushType to 1.
        pushType = 1;
    }

    /**
     * Restores only what SymbolMark reads, as writeToParcel adds nothing of its own.
     */
    public SimpleStock(Parcel in) {
        super(in);
    }

    public static final Parcelable.Creator<SimpleStock> CREATOR =
            new Parcelable.Creator<SimpleStock>() {
                @Override
                public SimpleStock createFromParcel(Parcel in) {
                    return new SimpleStock(in);
                }

                @Override
                public SimpleStock[] newArray(int size) {
                    return new SimpleStock[size];
                }
            };


    @Override
    public void writeToParcel(Parcel out, int flags) {
        super.writeToParcel(out, flags);
    }

    @Override
    public String toString() {
        // The key comes from SymbolMark.getKey().
        return getKey();
    }

}
