/*
 * Holds one trade record: price, volume, amount, time strings and two integer codes, type and
 * flag. getFlagString turns those codes into a one-character marker, and getKey builds an identity
 * from time and millisecond.
 */
package com.cyvivio.app.main.market.quotation.entity;

import com.velvono.common.KeyMark;

/**
 * desc   : 逐笔数据
 */
public class Tick implements KeyMark {

    private static final int ETTSpecialLotDir = 1;
    private static final int ETTOddLot = 2;
    private static final int ETTRejected = 3;
    private static final int ETTSpecialLotNonDir = 4;
    private static final int ETTAutomatchNonDir = 5;
    private static final int ETTAutomatchDir = 6;
    private static final int ETTPreOpening = 7;
    private static final int ETTAuction = 8;

    public double price;
    public double volume;
    public double amount;
    public String time;
    public int type;
    public int flag;
    public String serverTime;
    public long millisecond;

    /**
     * type wins over flag: codes 1, 2, 3, 4, 6, 7 and 8 each return their own marker. Code 5 and
     * any other value fall through to flag, where 1 gives "B", 2 gives "A" and anything else a
     * space. Example: type 5 with flag 2 returns "A".
     */
    public String getFlagString() {
        switch (type) {
            case ETTAuction:
                return "U";
            case ETTPreOpening:
                return "P";
            case ETTAutomatchDir:
                return "Y";
            case ETTSpecialLotNonDir:
                return "M";
            case ETTSpecialLotDir:
                return "X";
            case ETTOddLot:
                return "D";
            case ETTRejected:
                return "*";
            default:
                break;
        }

        if(flag == 1){
            return "B";
        }else if(flag == 2){
            return "A";
        }else {
            return " ";
        }
    }

    @Override
    public String getKey() {
        // Ticks with equal time and millisecond share a key; time "0930" with millisecond 5 gives
        // "0930_5".
        return time + "_" + millisecond;
    }
}
