/*
 * Opens a symbol list screen on top of MoreRankingListActivity's list logic. Each start overload
 * packs a Field under "object" and the title under "title", then starts the activity as a new
 * task. Single-stock overloads pass a page value: 3 when built from a market id and code, 1 by
 * default. The list overload uses Field(5, 0, 0) with its markets replaced by the given stocks.
 */
package com.cyvivio.app.main.market.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.cyvivio.app.main.market.entity.Field;
import com.cyvivio.app.main.market.quotation.SimpleStock;

import java.util.List;

public class SymbolListActivity extends MoreRankingListActivity {
    /**
    * 按市场ID和代码打开列表
    * */
    public static void start(Context context, int marketId, int code, String title) {
        start(context, new SimpleStock(marketId, code), title, 3);
    }

    public static void start(Context context, SimpleStock simpleStock, String title) {
        start(context, simpleStock, title, 1);
    }

    public static void start(Context context, SimpleStock simpleStock, String title, int page) {
        Intent intent = new Intent(context, SymbolListActivity.class);
        // NEW_TASK allows launching from a context that is not an Activity.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        Bundle bundle = new Bundle();
        bundle.putParcelable("object", new Field(page, 0, 0, simpleStock));
        bundle.putString("title", title);
        intent.putExtras(bundle);
        context.startActivity(intent);
    }

    public static void start(Context context, List<SimpleStock> list, String title) {
        start(context, list, title, SymbolListActivity.class);
    }

    /**
     * The target class is a parameter, so another list activity can reuse the same extras.
     */
    public static void start(Context context, List<SimpleStock> list, String title, Class classz) {
        Intent intent = new Intent(context, classz);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        Bundle bundle = new Bundle();
        Field field = new Field(5, 0, 0);
        field.replaceMarkets(list);
        bundle.putParcelable("object", field);
        bundle.putString("title", title);
        intent.putExtras(bundle);
        context.startActivity(intent);
    }
}
