/*
 * Hands out reusable Symbol objects with at most 30 slots. It scans forward from a shared cursor
 * for an entry whose isClean() is true and calls resetCleanState before returning it.
 */
package com.cyvivio.app.main.market.quotation;

import com.cyvivio.app.main.market.quotation.entity.Symbol;
import com.velvono.util.LogUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public final class SymbolPools {

    private final CopyOnWriteArrayList<Symbol> mList;
    private int index = 0;
    private final int mSize;

    SymbolPools(int maxSize) {
        mSize = Math.min(maxSize, 30);
        mList = new CopyOnWriteArrayList<>();
    }

    public Symbol get() {
        int size = mList.size();
        if (index == mSize && size == mSize) {
            index = 0;
        }

        // Once the list has grown past the cap, entries still in use are dropped from the pool
        // instead of being waited for.
        if (size > mSize) {
            //移除未释放对象
            List<Symbol> offList = new ArrayList<>(size);
            for(Symbol symbol : mList) {
                if (!symbol.isClean()) {
                    offList.add(symbol);
                }
            }

            if (offList.size() > 0) {
                LogUtils.DEBUG.i("SymbolPools","删除未释放的对象，数量：" + offList.size());
                mList.removeAll(offList);
                size = mList.size();
            }
        }

        for (; index < size; ++index) {
            Symbol symbol = mList.get(index);
            if (symbol.isClean()) {
                symbol.resetCleanState();
                return symbol;
            }
        }

        // When no clean entry is found, the list grows by one. For example, with 30 busy entries
        // the cursor wraps from 30 to 0, finds nothing, appends a 31st and ends at 31.
        Symbol symbol = new Symbol();
        symbol.resetCleanState();
        mList.add(symbol);
        index++;
        return symbol;
    }

}
