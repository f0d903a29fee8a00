/*
 * Runs the warning screens' requests through WarningModel and reports back through the IWarning
 * listeners. A query fetches the beans, fills in stock names with
 * QuotationPresenter.requestSymbolDetail, then splits the beans into watched and unwatched groups
 * with header beans and passes the result to IQuery. Add, modify and delete each pass a localized
 * success or failure message, plus the error code, to IResult. Results are dropped while the
 * matching listener is null, so listeners must be set before the calls whose results are wanted.
 */
package com.cyvivio.app.main.market.warning.presenter;

import android.content.Context;
import android.content.DialogInterface;
import android.text.TextUtils;

import com.cyvivio.R;
import com.cyvivio.app.main.market.quotation.QuotationPresenter;
import com.cyvivio.app.main.market.quotation.SimpleStock;
import com.cyvivio.app.main.market.quotation.entity.Symbol;
import com.cyvivio.app.main.market.quotation.entity.WarningBean;
import com.cyvivio.app.main.market.util.TransferUtils;
import com.cyvivio.app.main.optional.presenter.NewOptionalPresenter;
import com.cyvivio.app.widget.dialog.CommonDialog;
import com.cyvivio.common.AccountUtil;
import com.cyvivio.common.AppUtil;
import com.cyvivio.common.BUtils;
import com.velvono.common.CallbackAdapter;
import com.velvono.common.UpdatableAdapter;
import com.velvono.util.ThreadUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

public class WarningPresenter {
    private final Context mContext;
    /**
     * Null until setIQueryListener is called; query results and errors are discarded while it is
     * null.
     */
    private IWarning.IQuery mIQuery;
    IWarning.IResult mIResult;

    public WarningPresenter(Context context) {
        this.mContext = context;
        this.mIQuery = null;
        this.mIResult = null;
    }

    public WarningPresenter(Context context, IWarning.IResult result) {
        this.mContext = context;
        this.mIQuery = null;
        this.mIResult = result;
    }

    /**
     * Runs inside ThreadUtils.requestSync with a new model each time. An empty list is treated as
     * a failure even when errCode is 0.
     */
    public void query() {
        ThreadUtils.requestSync(() -> {
            WarningModel m = new WarningModel();
            CallbackAdapter<WarningBean> callback = new CallbackAdapter<WarningBean>() {
                @Override
                public void callback(List<WarningBean> data, int errCode, String msg) {
                    if (data.size() > 0 && errCode == 0) {
                        onQuerySuccess(data);
                    } else {
                        onQueryFailed(errCode, msg);
                    }
                }
            };
            m.query(AppUtil.getUUID(mContext), AccountUtil.getSessionCode(mContext), callback);
        });
    }

    final void onQuerySuccess(List<WarningBean> data) {
        requestStockNameAndUpdate(data);
    }

    /**
     * Stocks are matched back to beans by bean.getKey() in the map built from the returned
     * symbols. A bean with no matching symbol keeps its current stockName, which the adapter shows
     * as "-" when empty. The symbol request's errCode is not checked, so grouping runs with
     * whatever names were found.
     */
    private void requestStockNameAndUpdate(final List<WarningBean> warningBeanList) {
        List<SimpleStock> stocks = new ArrayList<>(warningBeanList.size());
        for (WarningBean bean : warningBeanList) {
            stocks.add(new SimpleStock(bean.marketId, bean.code));
        }
        UpdatableAdapter<Symbol> updateCallback = new UpdatableAdapter<Symbol>() {
            @Override
            public void onUpdateDataList(List<Symbol> dst, int errCode, String msg) {
                Map<String, Symbol> map = TransferUtils.transferListToMap(dst);
                for (WarningBean bean : warningBeanList) {
                    Symbol sy = map.get(bean.getKey());
                    if (sy != null) {
                        bean.stockName = TransferUtils.transferName(mContext, sy);
                    }
                }
                filterOptionals(warningBeanList);
            }
        };
        QuotationPresenter p = new QuotationPresenter();
        p.requestSymbolDetail(stocks, updateCallback);
    }

    /**
     * Example with beans A, B, C where only A is in the optional list: the result is [optional
     * header, A, not-optional header, B, C]. If all three match, only the optional header is
     * added. If none match while the optional list is non-empty, the beans go out with no headers
     * at all.
     */
    private void filterOptionals(final List<WarningBean> warningBeanList) {
        List<SimpleStock> op = NewOptionalPresenter.Companion.getHelper().getAllStocks();
        List<WarningBean> data = new ArrayList<>();
        if (op.size() > 0) {
            List<WarningBean> newOptionalList = new ArrayList<>();
            List<WarningBean> noneOptionalList = new ArrayList<>();
            for (WarningBean bean : warningBeanList) {
                boolean isOptional = false;
                for (SimpleStock s: op) {
                    // Linear scan, so the cost is the number of beans times the number of watched
                    // stocks.
                    if (isSameStock(s, bean)) {
                        isOptional = true;
                        break;
                    }
                }
                if (isOptional) {
                    newOptionalList.add(bean);
                } else  {
                    noneOptionalList.add(bean);
                }
            }
            // The header is inserted at index 0 after partitioning, so it sits above the watched
            // rows.
            if (newOptionalList.size() > 0) {
                WarningBean warningBean = new WarningBean();
                warningBean.section = mContext.getResources().getString(R.string.optional_stock);
                warningBean.isSection = true;
                newOptionalList.add(0, warningBean);
            }
            // The second header is added only when both groups have rows, so a list of unwatched
            // stocks alone gets no header.
            if (newOptionalList.size() > 0 && noneOptionalList.size() > 0) {
                WarningBean warningBean = new WarningBean();
                warningBean.section = mContext.getResources().getString(R.string.not_optional_stock);
                warningBean.isSection = true;
                noneOptionalList.add(0, warningBean);
            }
            data.addAll(newOptionalList);
            data.addAll(noneOptionalList);

            if (null != mIQuery) {
                mIQuery.notifyDataSetChanged(data);
            }
        } else {
            data.addAll(warningBeanList);
            handleNoneOptionalList(warningBeanList);
        }
    }

    /**
     * Used when the optional list is empty: all beans go under a single not-optional header. A
     * null or empty list sends nothing to IQuery, so the view keeps its previous contents.
     */
    private void handleNoneOptionalList(List<WarningBean> warningBeanList) {
        if (null != warningBeanList && warningBeanList.size() > 0) {
            List<WarningBean> data = new ArrayList<>(warningBeanList.size() + 1);
            WarningBean warningBean = new WarningBean();
            warningBean.section = mContext.getResources().getString(R.string.not_optional_stock);
            warningBean.isSection = true;
            data.add(0, warningBean);
            data.addAll(warningBeanList);
            if (null != mIQuery) {
                mIQuery.notifyDataSetChanged(data);
            }
        }
    }

    /**
     * A match needs a non-empty code equal to the stock's code and the same market id; null
     * arguments or an empty code never match.
     */
    private boolean isSameStock(SimpleStock s, WarningBean warningBean) {
        return null != warningBean && null != s && !TextUtils.isEmpty(warningBean.code)
                && warningBean.code.equals(s.code) && warningBean.marketId == s.marketId;
    }

    final void onQueryFailed(int errCode, String msg) {
        if (null != mIQuery) {
            mIQuery.onQueryError(errCode, msg);
        }
    }

    /**
     * On success the message is a fixed string. On failure the server's message is replaced by a
     * fixed error string, and only errCode is passed through.
     */
    public void delete(int marketId, String code) {
        ThreadUtils.requestSync(() -> {
            WarningModel m = new WarningModel();
            CallbackAdapter<JSONObject> callback = new CallbackAdapter<JSONObject>() {
                @Override
                public void callback(List<JSONObject> data, int errCode, String msg) {
                    if (null != mIResult) {
                        if (errCode == 0) {
                            mIResult.onResponse(errCode, BUtils.getString(R.string.delete_warning_ok));
                        } else {
                            String errMsg = BUtils.getString(R.string.delete_warning_err);
                            mIResult.onResponse(errCode, errMsg);
                        }
                    }
                }
            };
            m.delete(marketId, code, AppUtil.getUUID(mContext), AccountUtil.getSessionCode(mContext), callback);
        });
    }

    /**
     * Same flow as delete, with the add messages and the full bean sent to the write endpoint.
     */
    public void add(WarningBean bean) {
        ThreadUtils.requestSync(() -> {
            WarningModel m = new WarningModel();
            CallbackAdapter<JSONObject> callback = new CallbackAdapter<JSONObject>() {
                @Override
                public void callback(List<JSONObject> data, int errCode, String msg) {
                    if (null != mIResult) {
                        if (errCode == 0) {
                            mIResult.onResponse(errCode, BUtils.getString(R.string.add_warning_ok));
                        } else {
                            String errMsg = BUtils.getString(R.string.add_warning_err);
                            mIResult.onResponse(errCode, errMsg);
                        }
                    }
                }
            };
            m.add(bean, AppUtil.getUUID(mContext), AccountUtil.getSessionCode(mContext), callback);
        });
    }

    /**
     * Identical to add apart from the messages shown; the model posts both to the same endpoint.
     */
    public void modify(WarningBean bean) {
        ThreadUtils.requestSync(() -> {
            WarningModel m = new WarningModel();
            CallbackAdapter<JSONObject> callback = new CallbackAdapter<JSONObject>() {
                @Override
                public void callback(List<JSONObject> data, int errCode, String msg) {
                    if (null != mIResult) {
                        if (errCode == 0) {
                            mIResult.onResponse(errCode, BUtils.getString(R.string.modify_warning_ok));
                        } else {
                            String errMsg = BUtils.getString(R.string.modify_warning_err);
                            mIResult.onResponse(errCode, errMsg);
                        }
                    }
                }
            };
            m.modify(bean, AppUtil.getUUID(mContext), AccountUtil.getSessionCode(mContext), callback);
        });
    }

    /**
     * Callbacks read the listener field when they fire, so a request still in flight reports to
     * whichever listener is set at that moment.
     */
    public final void setIResultListener(IWarning.IResult listener) {
        mIResult = listener;
    }

    public final void setIQueryListener(IWarning.IQuery listener) {
        mIQuery = listener;
    }

    /**
     * The bean's stockName is formatted into the delete tip, which assumes the tip string has one
     * placeholder.
     */
    public void showDeleteDialog(WarningBean bean) {
        String title = mContext.getResources().getString(R.string.act_delete_warning);
        String messageTxt = mContext.getResources().getString(R.string.warning_delete_tip);
        String message = String.format(messageTxt, bean.stockName);
        new CommonDialog.Builder(mContext)
                .setTitle(title)
                .setMessage(message)
                .setCancelable(true)
                .setLeftButton(R.string.btn_cancel)
                .setRightButton(R.string.btn_ok)
                .setListener((dialog1, which) -> {
                    // Only BUTTON_POSITIVE starts the delete; any other value just closes the
                    // dialog, which is cancelled in both cases.
                    if (which == DialogInterface.BUTTON_POSITIVE) {
                        delete(bean.marketId, bean.code);
                    }
                    dialog1.cancel();
                }).show();
    }
}
