/*
 * Runs symbol searches through a QuotationPresenter, looking up by code when the query is all
 * digits and by name otherwise, and turns the results into SearchBeans flagged with whether each
 * is already in the optional group. Search history read from SearchUtil goes through the same
 * market filter and membership check. Adding and deleting optional entries go through
 * NewOptionalPresenter, and each outcome is reported to the view with the row position the caller
 * passed in. The group id given at construction decides both the membership check and where stocks
 * are added or removed.
 */
package com.cyvivio.app.main.search.presenter;

import android.content.Context;
import android.text.TextUtils;

import com.cyvivio.app.entity.BaseStock;
import com.cyvivio.app.main.market.quotation.QuotationPresenter;
import com.cyvivio.app.main.market.quotation.SimpleStock;
import com.cyvivio.app.main.market.quotation.entity.Symbol;
import com.cyvivio.app.main.optional.entity.NewOptionalBean;
import com.cyvivio.app.main.optional.presenter.NewOptionalPresenter;
import com.cyvivio.app.main.optional.presenter.SimpleNewOptionalContract;
import com.cyvivio.app.main.search.bean.SearchBean;
import com.cyvivio.app.main.search.contract.SearchContract;
import com.cyvivio.common.AccountUtil;
import com.cyvivio.common.Constant;
import com.cyvivio.common.SearchUtil;
import com.velvono.common.IUpdatable;
import com.velvono.common.UpdatableAdapter;
import com.velvono.util.ThreadUtils;

import java.util.ArrayList;
import java.util.List;

public class SearchPresenter implements SearchContract.Presenter {
  public static final String TAG = "SearchPresenter";

  /**数据*/
  private final QuotationPresenter quotationPresenter;

  /**视图*/
  private final SearchContract.View view;
  /**0表示非自选分组，表示展示全部市场，不为0代表自选分组*/
  private final int optionalGroupId;

  /**
   * The presenter creates its own QuotationPresenter here rather than receiving one.
   */
  public SearchPresenter(int optionalGroupId, SearchContract.View view) {
    this.view = view;
    this.optionalGroupId = optionalGroupId;
    quotationPresenter = new QuotationPresenter();
  }

  @Override
  public void search(int[] marketIds, String code) {
    if (quotationPresenter == null) return;

    // A null or empty query clears the view without sending any request, which also keeps
    // isNumeric from seeing an empty string, for which it would return true.
    if (TextUtils.isEmpty(code)) {
      if (view != null) {
        view.setEmpty();
      }

      return;
    }

    // Every outcome ends at the view: a returned list becomes filtered SearchBeans, while an empty
    // result and an error both call setEmpty, so an error looks the same as no matches.
    IUpdatable updatable = new UpdatableAdapter<Symbol>() {
      @Override
      public void onUpdateDataList(List<Symbol> list, int req_id, String message) {
        if (view != null) {
          List<SearchBean> logicList = handleSearchBeans(list);
          view.searchSuccess(logicList);
        }
      }

      @Override
      public void onUpdateEmptyList(String message) {
        if (view != null) {
          view.setEmpty();
        }
      }

      @Override
      public void onUpdateError(int code, String message) {
        if (view != null) {
          // 不弹出提示
          view.setEmpty();
        }
      }
    };

    // The query alone picks the lookup: "600519" has only digits and goes to
    // requestSearchListByCode, while "abc1" contains letters and goes to requestSearchListByName.
    ThreadUtils.requestSync(() -> {
      if (isNumeric(code)) {
        quotationPresenter.requestSearchListByCode(marketIds, code, updatable);
      } else {
        quotationPresenter.requestSearchListByName(marketIds, code, updatable);
      }
    });
  }

  @Override
  public void addOptional(BaseStock stock, int position) {
    if (view == null) {
      return;
    }

    // A positive group id adds the stock straight into that group with the account's session code,
    // treating resultCode 0 as success and any other value as failure. Zero or a negative id goes
    // through the helper's addOptionalDialog instead, where any result other than 0 or -3, for
    // example -1, reports failure.
    if (optionalGroupId > 0) {
      String sessionCode = AccountUtil.getSessionCode(view.getViewContext());
      NewOptionalPresenter newOptionalPresenter = new NewOptionalPresenter(sessionCode,
          new SimpleNewOptionalContract() {
        @Override
        public void onAddStock(List<NewOptionalBean> list, int resultCode, String resultMsg) {
          if (resultCode == 0) {
            view.addOptionalSuccess(position);
            return;
          }

          view.addOptionalFailed(position);
        }
      });

      newOptionalPresenter.addStock(optionalGroupId, stock.marketId, stock.code);
    } else {
      NewOptionalPresenter.Companion.getHelper().addOptionalDialog(this.view.getViewContext(),stock.marketId, stock.code,
          optionalGroupId, (resultCode, resultMsg) -> {
            // 0 成功，-3 取消
            if (resultCode == 0) {
              this.view.addOptionalSuccess(position);
            } else if (resultCode != -3) {
              this.view.addOptionalFailed(position);
            }
          });
    }
  }

  @Override
  public void deleteOptional(BaseStock stock, int position) {
    if (view == null) {
      return;
    }

    // Deletion always goes through NewOptionalPresenter with this presenter's group id, including
    // 0, and only resultCode 0 counts as success.
    String sessionCode = AccountUtil.getSessionCode(view.getViewContext());
    NewOptionalPresenter newOptionalPresenter = new NewOptionalPresenter(sessionCode,
                                                                         new SimpleNewOptionalContract() {
      @Override
      public void onDeleteStock(int groupId, List<? extends SimpleStock> list, int resultCode,
          String resultMsg) {
        if (resultCode == 0) {
          view.deleteOptionalSuccess(position);
          return;
        }
        view.deleteOptionalFailed(position);
      }
    });
    SimpleStock simpleStock = stock.getSimpleStock();
    newOptionalPresenter.deleteStock(optionalGroupId, simpleStock);
  }

  /**
   * Symbols flagged by Constant.filterSpecifiedMarket are dropped and the rest keep their order;
   * each kept symbol is copied into a new SearchBean, and its isAddOptional flag is looked up by
   * group id, market and code.
   */
  private List<SearchBean> handleSearchBeans(List<Symbol> symbols) {
    List<SearchBean> list = new ArrayList<>();

    for (int i = 0; i < symbols.size(); i++) {
      Symbol symbol = symbols.get(i);
      int marketId = symbol.market;

      // 过滤指定的市场、代码
      if (Constant.filterSpecifiedMarket(marketId, symbol.code)) {
        continue;
      }

      SearchBean searchBean = new SearchBean();
      searchBean.copy(symbol);
      searchBean.isAddOptional = NewOptionalPresenter.Companion.getHelper().exist(optionalGroupId, marketId, symbol.code);

      list.add(searchBean);
    }

    return list;
  }

  /***
   * 根据大分类，市场ID获取历史搜索记录（分组的话获取不到）
   */
  @Override
  public List<SearchBean> getSearchHistory(int[] marketIds) {
    // Unlike the other methods, this reads the view without a null check, so it needs a non-null
    // view. Each history entry is copied field by field into a SearchBean, with market taken from
    // marketId.
    Context context = view.getViewContext();
    List<SearchBean> list = new ArrayList<>();
    List<BaseStock> historyList = SearchUtil.getSearchHistory(context);

    for (int i = 0; i < historyList.size(); i++) {
      BaseStock baseStock = historyList.get(i);

      // 过滤指定的市场、代码
      if (Constant.filterSpecifiedMarket(baseStock.marketId, baseStock.code)) {
        continue;
      }

      SearchBean bean = new SearchBean();

      bean.market = baseStock.marketId;
      bean.code = baseStock.code;
      bean.tradeCode = baseStock.tradeCode;
      bean.name = baseStock.name;
      bean.twName = baseStock.twName;
      bean.enName = baseStock.enName;
      bean.dec = baseStock.dec;
      bean.tradeTimeId = baseStock.tradeTimeId;
      bean.isAddOptional = NewOptionalPresenter.Companion.getHelper().exist(optionalGroupId, baseStock.marketId, baseStock.code);

      list.add(bean);
    }
    return list;
  }

  /**
   * Returns true only when every character passes Character.isDigit, which also accepts non-ASCII
   * digits; for example "0700" is numeric and "07a0" is not.
   */
  private boolean isNumeric(String str) {
    for (int i = 0; i < str.length(); i++) {
      System.out.println(str.charAt(i));
      if (!Character.isDigit(str.charAt(i))) {
        return false;
      }
    }
    return true;
  }
}
