/*
 * Parcelable query descriptor holding a field type, a sort type, a sort direction and a list of
 * SimpleStock entries. The list can come from one stock, from an array of market ids, or from a
 * placeholder with market id -1. writeToParcel and the private Parcel constructor must keep the
 * same order: three ints, then the list. The copy constructor takes the source's list through
 * getMarketIds, so both Fields share one list whenever the source's list is non-null.
 */
package com.cyvivio.app.main.market.entity;

import android.os.Parcel;
import android.os.Parcelable;

import com.cyvivio.app.main.market.quotation.SimpleStock;

import java.util.ArrayList;
import java.util.List;

public class Field implements Parcelable {
    // 涨幅榜
    public static final int TYPE_RANKING = 0;
    // 板块
    public static final int TYPE_COMPONENT = 1;
    // 指数
    public static final int TYPE_INDEXES = 2;
    // 市场
    public static final int TYPE_MARKETS = 3;
    // 热门
    public static final int TYPE_HOT = 4;
    // 个股
    public static final int TYPE_STOCKS = 5;
    // webSocket获取的股票
    public static final int TYPE_WS_STOCK = 6;

    // Field的类型
    private int type = TYPE_RANKING;
    private int sortType = 0;
    private int desc = 0;
    // 个股(或市场)列表
	private List<SimpleStock> mStocks = null;

    public Field() {}

    /**
     * A null stock leaves mStocks null, and getMarketIds then reports an empty list.
     */
    public Field(int type, int sortType, int desc, SimpleStock stock) {
        this.type = type;
        this.sortType = sortType;
        this.desc = desc;
        if (stock != null) {
            this.mStocks = new ArrayList<>(1);
            this.mStocks.add(stock);
        }
    }

    /**
     * 每个市场ID对应创建一个SimpleStock
     * @param type Field的类型
     * @param sortType 排序的类型
     * @param desc 排序方向
     * @param markets 市场ID列表
     */
    public Field(int type, int sortType, int desc, int[] markets) {
        this.type = type;
        this.sortType = sortType;
        this.desc = desc;
        // A null array leaves the list null. For example, markets {1, 2} gives two entries with
        // ids 1 and 2 and empty names.
        if (markets != null) {
            this.mStocks = new ArrayList<>(markets.length);
            for (int marketId : markets) {
                this.mStocks.add(new SimpleStock(marketId, ""));
            }
        }
    }

    /**
     * 创建带一个占位SimpleStock(市场ID为-1)的Field
     * @param type Field的类型
     * @param sortType 排序的类型
     * @param desc 排序方向
     */
    public Field(int type, int sortType, int desc) {
        this(type, sortType, desc, new SimpleStock(-1, ""));
    }

    /**
     * Always builds a ranking field with the -1 placeholder entry.
     */
    public Field(int sortType, int desc) {
        this(TYPE_RANKING, sortType, desc, new SimpleStock(-1, ""));
    }

    /**
     * Reads fields in the exact order writeToParcel writes them; changing one side alone shifts
     * every value.
     */
    private Field(Parcel in) {
        type = in.readInt();
        sortType = in.readInt();
        desc = in.readInt();
        mStocks = new ArrayList<>();
        in.readList(mStocks, getClass().getClassLoader());
    }

    public Field(Field field){
        // A null source keeps the defaults: TYPE_RANKING, 0, 0 and a null list.
        if(field != null){
            this.type = field.getType();
            this.sortType = field.getSortType();
            this.desc = field.getDesc();
            this.mStocks = field.getMarketIds();
        }
    }

    public int getType() {
        return type;
    }

    public int getSortType() {
        return sortType;
    }

    public int getDesc() {
        return desc;
    }

    public List<SimpleStock> getMarketIds() {
        // When the list is null, a new empty list is returned each time, so additions to it are
        // not stored in this Field.
        return mStocks == null ? new ArrayList<SimpleStock>(0) : mStocks;
    }

	public void setSortType(int sortType) {
		this.sortType = sortType;
	}

	public void setDesc(int desc) {
		this.desc = desc;
	}

	/**
	 * A null argument changes nothing. Otherwise the contents are replaced in place, so a Field
	 * made by the copy constructor that shares this list sees the change too.
	 */
	public void replaceMarkets(List<SimpleStock> marketIds) {
    	if (marketIds != null) {
    		if (this.mStocks == null) {
    			this.mStocks = new ArrayList<>(marketIds.size());
			} else {
				this.mStocks.clear();
			}
			this.mStocks.addAll(marketIds);
		}
	}

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(type);
        dest.writeInt(sortType);
        dest.writeInt(desc);
        dest.writeList(mStocks);
    }

    public static final Creator<Field> CREATOR = new Creator<Field>() {
        @Override
        public Field createFromParcel(Parcel in) {
            return new Field(in);
        }

        @Override
        public Field[] newArray(int size) {
            return new Field[size];
        }
    };
}
