/*
 * Plain holder for one order-size group's inbound and outbound figures: amount, turnover, count
 * and entrust count for each direction, all floats. FundSnapShotBean.createGrpBean sets only the
 * two turnover fields, so groups built that way keep 0 in the other six.
 */
package com.cyvivio.app.main.info.bean;

public class GrpBean {
    /**
     * amount_in : 1
     * turnover_in : 0
     * count_in : 2
     * entrust_count_in : 0
     * amount_out : 0
     * turnover_out : 0
     * count_out : 0
     * entrust_count_out : 0
     */

    private float amount_in;
    private float turnover_in;
    /**
     * Counts are floats, so whole numbers above 2^24 are not exact; 16777217 is stored as
     * 16777216.
     */
    private float count_in;
    private float entrust_count_in;
    private float amount_out;
    private float turnover_out;
    private float count_out;
    private float entrust_count_out;

    public float getAmount_in() {
        return amount_in;
    }

    public void setAmount_in(float amount_in) {
        this.amount_in = amount_in;
    }

    public float getTurnover_in() {
        return turnover_in;
    }

    public void setTurnover_in(float turnover_in) {
        this.turnover_in = turnover_in;
    }

    public float getCount_in() {
        return count_in;
    }

    public void setCount_in(float count_in) {
        this.count_in = count_in;
    }

    public float getEntrust_count_in() {
        return entrust_count_in;
    }

    public void setEntrust_count_in(float entrust_count_in) {
        this.entrust_count_in = entrust_count_in;
    }

    public float getAmount_out() {
        return amount_out;
    }

    public void setAmount_out(float amount_out) {
        this.amount_out = amount_out;
    }

    public float getTurnover_out() {
        return turnover_out;
    }

    public void setTurnover_out(float turnover_out) {
        this.turnover_out = turnover_out;
    }

    public float getCount_out() {
        return count_out;
    }

    public void setCount_out(float count_out) {
        this.count_out = count_out;
    }

    public float getEntrust_count_out() {
        return entrust_count_out;
    }

    public void setEntrust_count_out(float entrust_count_out) {
        this.entrust_count_out = entrust_count_out;
    }
}
