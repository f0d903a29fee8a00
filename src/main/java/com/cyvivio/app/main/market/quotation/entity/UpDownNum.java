/*
 * Counts of rising and falling items for a block.
 */
package com.cyvivio.app.main.market.quotation.entity;

import java.io.Serializable;

public class UpDownNum implements Serializable{
    public int market;
    public int block;
    public int up;
    public int down;

    public UpDownNum(){}

    /**
     * Stores block in both block and market.
     */
    public UpDownNum(int block, int up, int down) {
        this.block = block;
        this.market = block;
        this.up = up;
        this.down = down;
    }
}
