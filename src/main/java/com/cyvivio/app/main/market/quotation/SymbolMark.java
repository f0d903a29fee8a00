/*
 * Identifies one quote subscription by market id and code, along with its sort field, direction,
 * push type, block id and language. It can be sent through a Parcel or Java serialization.
 * Equality and compareTo look only at market, code and push type.
 */
package com.cyvivio.app.main.market.quotation;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.cyvivio.app.base.AppContext;
import com.cyvivio.common.ThemeUtil;
import com.velvono.common.IStock;

import java.io.Serializable;

public class SymbolMark implements Serializable, Parcelable, Comparable<SymbolMark>, IStock {

    // TODO: 需要加上版块类型，因为不知道这个code到底是什么版块
    public int marketId;
    public String code;
    public int sortId = 0;//排序字段
    public int idtype = 1;//排序规则 1 或者 -1
    public int pushType = 1;

    public int blockId;// 标记板块,推送使用(批量版块详情使用blockId作为请求id)

    public SymbolMark(int marketId, String code) {
        this.marketId = marketId;
        this.code = code;
    }

    public int language = -1;

    /**
     * Fields are read in the same order writeToParcel writes them. Language is not parcelled, so a
     * copy starts again at -1.
     */
    public SymbolMark(Parcel in) {
        marketId = in.readInt();
        code = in.readString();
        pushType = in.readInt();
        sortId = in.readInt();
        idtype = in.readInt();
        blockId = in.readInt();
    }

    /**
     * 获取键值
     */
    @Override
    public final String getKey() {
        return Stocks.getKey(marketId, code);
    }

    @Override
    public boolean equals(Object obj) {
        // A mark whose code is null or empty never equals another SymbolMark, not even itself.
        // Sort, block and language settings are ignored.
        if (obj instanceof SymbolMark) {
            SymbolMark sm = (SymbolMark) obj;
            return (this.marketId == sm.marketId)
                    && !(TextUtils.isEmpty(this.code)) && this.code.equals(sm.code)
                    && this.pushType == sm.pushType;
        }
        return super.equals(obj);
    }

    @Override
    public int compareTo(SymbolMark o) {
        // Returns 0 when equals holds and 1 otherwise, never a negative value.
        return equals(o) ? 0 : 1;
    }

    public int getLanguage() {
        // 仅 1 或 0 为有效的指定语言，否则按当前设置请求
        if (language != -1 &&
                (language == 1
                        || language == 0)) {
            return language;
        } else {
            return ThemeUtil.getLanguageForRequest(AppContext.getInstance().getContext());
        }
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(marketId);
        dest.writeString(code);
        dest.writeInt(pushType);
        dest.writeInt(sortId);
        dest.writeInt(idtype);
        dest.writeInt(blockId);
    }

    public static final Creator<SymbolMark> CREATOR = new Creator<SymbolMark>() {
        @Override
        public SymbolMark createFromParcel(Parcel in) {
            return new SymbolMark(in);
        }

        @Override
        public SymbolMark[] newArray(int size) {
            return new SymbolMark[size];
        }
    };

    @Override
    public int getIStockMarket() {
        return marketId;
    }

    @Override
    public String getIStockCode() {
        return code;
    }
}
