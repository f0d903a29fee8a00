package com.cyvivio.app.main.market.quotation.entity;

import java.io.Serializable;
import java.util.List;

/**
 * Groups related instruments under a category key fixed at construction. The is-checks compare
 * that key with the four constants, so any other key makes all of them false. hasRelativeSymbol
 * looks only at actionCount, never at the symbols list.
 */
public class RelativeWarrantOption implements Serializable{
    public static final String OPTION = "Option";
    public static final String TURBINE = "Turbine";
    public static final String USHIKUMA = "Ushikuma";
    public static final String FUTURES = "Futures";
    private String key;
    public int actionCount;
    public List<WarrantOption> symbols;
    public int validCount;

    public RelativeWarrantOption(String key) {
        this.key = key;
    }

    public boolean isOption() {
        return OPTION.equals(key);
    }

    public boolean hasRelativeSymbol() {
        return actionCount > 0;
    }

    public boolean isTurbine() {
        return TURBINE.equals(key);
    }

    public boolean isUshikuma() {
        return USHIKUMA.equals(key);
    }

    public boolean isFutures() {
        return FUTURES.equals(key);
    }

    public String getKey(){
        return key;
    }
}
