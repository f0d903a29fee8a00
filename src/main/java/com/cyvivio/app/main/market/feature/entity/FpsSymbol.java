/*
 * A Symbol that also carries the full result row it was built from.
 */
package com.cyvivio.app.main.market.feature.entity;

import com.cyvivio.app.main.market.quotation.entity.Symbol;

import java.util.HashMap;

public class FpsSymbol extends Symbol {
    public HashMap<String, String> map;
}
