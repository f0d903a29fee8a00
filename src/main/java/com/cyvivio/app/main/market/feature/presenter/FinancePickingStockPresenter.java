/*
 * Parses the string map an Activity passes in into an FpsParams that holds either a user strategy
 * (parsed condition items plus a title dictionary) or a system strategy (a RecommendConditionItem
 * with its own dictionary), then hands it to the view. The lookup methods map a displayed name or
 * a numeric id back to a key: they search the user condition items when these exist and the system
 * dictionary otherwise. Stock results arrive in two chained ThreadUtils.requestSync tasks: the
 * model returns the picked list and its count, then QuotationPresenter copies quotes into the
 * FpsSymbol entries before the view gets them. readParams must run first; until then the getters
 * return null, 0 or empty JSON, and a result request only logs.
 */
package com.cyvivio.app.main.market.feature.presenter;

import android.content.Context;
import android.text.TextUtils;

import com.cyvivio.app.base.APIConfig;
import com.cyvivio.app.main.market.feature.entity.FpsResult;
import com.cyvivio.app.main.market.feature.entity.FpsSymbol;
import com.cyvivio.app.main.market.feature.entity.FpsType;
import com.cyvivio.app.main.market.feature.entity.HistoryStock;
import com.cyvivio.app.main.market.quotation.QuotationPresenter;
import com.cyvivio.app.main.market.quotation.SimpleStock;
import com.cyvivio.app.main.market.quotation.entity.Symbol;
import com.cyvivio.app.main.market.util.TransferUtils;
import com.velvono.common.Callback;
import com.velvono.common.CallbackAdapter2;
import com.velvono.common.IUpdatable;
import com.velvono.util.JsonUtil;
import com.velvono.util.LogUtils;
import com.velvono.util.NumberUtils;
import com.velvono.util.ThreadUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONObject;

public class FinancePickingStockPresenter {
    /**
     * Receives the parsed params, stock counts, result lists, errors and save results; readParams
     * and the result and save callbacks check it for null before calling it.
     */
    final IFinancePickingStockView mListener;
    /**
     * Stays null until readParams runs, and each later readParams call replaces it.
     */
    private FpsParams mParams;

    public FinancePickingStockPresenter(IFinancePickingStockView listener) {
        mListener = listener;
    }

    /**
     * 解析Activity传递的参数
     * @param data      Activity传递的参数
     * */
    public void readParams(HashMap<String, String> data) {
        // Building a new FpsParams on every call means the lookups after a second call see only
        // the new strategy.
        mParams = new FpsParams();

        String type = data.get("type");
        mParams.flow = NumberUtils.toLong(data.get("flow"));
        mParams.rid = data.get("rid");
        // The same "id" entry also becomes RecommendConditionItem.id in the system branch below.
        mParams.sid = NumberUtils.toInt(data.get("id"));
        mParams.tname = data.get("tname");
        mParams.sname = data.get("sname");
        mParams.count = NumberUtils.toInt(data.get("count"));
        mParams.type = type;
        mParams.pageType = NumberUtils.toInt(data.get("pageType"));

        // TextUtils.equals accepts a null type, so a missing "type" entry takes the
        // system-strategy branch.
        if (TextUtils.equals(type, "user")) {
            //用户策略需要进行额外的初始化操作
            mParams.isUser = true;
            try {
                // The single "name" entry fills both language names only when both are empty; if
                // one of them is present, neither is overwritten.
                if (TextUtils.isEmpty(mParams.tname) && TextUtils.isEmpty(mParams.sname)) {
                    mParams.tname = data.get("name");
                    mParams.sname = data.get("name");
                }
                mParams.createTime = data.get("createTime");
                String conditionStr = data.get("condition");
                // Malformed condition JSON throws here, and the outer catch skips everything
                // below. In that case userConditionDict, conditionItems, condition and tcondition
                // stay null, while the names and createTime already set are kept.
                JSONArray conditionArray = new JSONArray(conditionStr);
                int size = conditionArray.length();
                HashMap<String, FpsType> titleParamHashMap = new HashMap<>();
                try {
                    String title = data.get("title");
                    List<HashMap<String, FpsType>> titleList = JsonUtil.jsonToListHashMap(title, FpsType.class);
                    for (HashMap<String, FpsType> map : titleList) {
                        // The parsed titles are a list of single maps merged into one; if two maps
                        // share a key, the later one wins.
                        titleParamHashMap.putAll(map);
                    }
                    //数据先给予递增id
                    int id = 10;
                    for (String key : titleParamHashMap.keySet()) {
                        FpsType item = titleParamHashMap.get(key);
                        if (item != null) {
                            item.id = id;
                            id++;
                        }
                    }
                } catch (Exception e) {
                    // A bad title string is only logged, and the finally block still installs
                    // whatever entries were merged before the failure.
                    e.printStackTrace();
                } finally {
                    // putAll shares the same FpsType objects, so the ids set above are visible
                    // here. Removing hk_name affects only this copy; titleParamHashMap keeps it
                    // for the name fill-in below.
                    mParams.userConditionDict = new HashMap<>();
                    mParams.userConditionDict.putAll(titleParamHashMap);
                    //去除hk_name项
                    mParams.userConditionDict.remove("hk_name");
                }

                mParams.conditionItems = new ArrayList<>(size);
                StringBuilder sConditionBuilder = new StringBuilder();
                StringBuilder tConditionBuilder = new StringBuilder();

                for (int i = 0; i < size; i++) {
                    // An entry that is not an object gives null, and the next call on it throws.
                    // That ends parsing at the outer catch, with the earlier items already in
                    // conditionItems but condition and tcondition not set.
                    JSONObject object = conditionArray.optJSONObject(i);
                    UserConditionItem item = new UserConditionItem();
                    item.sourceObject = object;
                    item.id = object.optInt("id");
                    item.parentId = object.optInt("parent");
                    item.key = object.optString("key");
                    item.itemKey = object.optString("itemKey");
                    item.sort = object.optInt("sort");
                    item.unit = object.optString("unit");
                    item.sname = object.optString("sname");
                    item.tname = object.optString("tname");
                    item.noticeShow = object.optString("noticeShow");
                    item.recommendRange = object.optJSONArray("recommendRange");
                    item.requestItem = object.optJSONObject("requestItem");
                    mParams.conditionItems.add(item);

                    // A missing display name is taken from the title dictionary, looked up by key,
                    // or by itemKey when key is empty.
                    if (TextUtils.isEmpty(item.sname)) {
                        FpsType dict = titleParamHashMap.get(item.getKey());
                        if (dict != null) {
                            item.sname = dict.name;
                        }
                    }
                    if (TextUtils.isEmpty(item.tname)) {
                        FpsType dict = titleParamHashMap.get(item.getKey());
                        if (dict != null) {
                            item.tname = dict.nameTw;
                        }
                    }

                    // Each item contributes its name, a newline and its notice, with "+" between
                    // items. For example, items A (notice x) and B (notice y) give "A\nx+B\ny".
                    sConditionBuilder.append(item.sname).append("\n").append(item.noticeShow);
                    tConditionBuilder.append(item.tname).append("\n").append(item.noticeShow);
                    if (i != size - 1) {
                        sConditionBuilder.append("+");
                        tConditionBuilder.append("+");
                    }
                }

                // These are assigned only after the whole loop succeeds.
                mParams.condition = sConditionBuilder.toString();
                mParams.tcondition = tConditionBuilder.toString();
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            //系统策略
            mParams.isUser = false;
            // A system strategy takes its display conditions as given, with no parsing.
            mParams.condition = data.get("scondition");
            mParams.tcondition = data.get("tcondition");
            mParams.recommendConditionItem = new RecommendConditionItem();
            RecommendConditionItem conditionItem = mParams.recommendConditionItem;

            conditionItem.sort = NumberUtils.toInt(data.get("sort"));
            conditionItem.id = NumberUtils.toInt(data.get("id"));
            conditionItem.requestType = NumberUtils.toInt(data.get("requestType"));
            conditionItem.sintroduce = data.get("sintroduce");
            conditionItem.shortIntroduce = data.get("shortIntroduce");
            conditionItem.tintroduce = data.get("tintroduce");
            conditionItem.tshortIntroduce = data.get("tshortIntroduce");

            String titleParam = data.get("title");
            conditionItem.dict = new HashMap<>();
            try {
                // The same merge and id numbering as in the user branch, but done directly on the
                // strategy's own dictionary.
                List<HashMap<String, FpsType>> titleParamList = JsonUtil.jsonToListHashMap(titleParam, FpsType.class);
                for (HashMap<String, FpsType> map : titleParamList) {
                    conditionItem.dict.putAll(map);
                }

                //数据先给予递增id
                int id = 10;
                for (String key: conditionItem.dict.keySet()) {
                    FpsType item = conditionItem.dict.get(key);
                    if (item != null) {
                        item.id = id;
                        id++;
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                // This runs even if parsing failed, so dict is never null after this branch,
                // though it may be empty.
                conditionItem.dict.remove("hk_name");
            }
        }

        // The raw parameters are kept as JSON so that getConditionBackToH5 can return them
        // unchanged.
        mParams.paramSources = JsonUtil.map2JSONObject(data);

        //完成数据处理之后通知给Activity处理之后的数据
        if(mListener != null) {
            // The view is notified even when the user-condition parsing above failed, so it can
            // receive params with null conditionItems.
            mListener.onFinishDataReceived(mParams);
        }
        LogUtils.DEBUG.e("财务选股", "完成读取传递给Activity的参数：" + mParams);
    }

    /**
     * 根据条件名称找到对应的key值
     * @param name      条件名称
     * @return          key值
     * */
    public String findKeyByName(String name) {
        // The branch is chosen by whether conditionItems is non-null, not by isUser. The first
        // item whose simplified or traditional name matches wins. A user item returns its JSON id;
        // a system entry returns the id numbered from 10 in readParams.
        if (mParams != null && mParams.conditionItems != null) {
            //优先查找用户策略
            for (UserConditionItem item : mParams.conditionItems) {
                if (TextUtils.equals(name, item.sname)
                        || TextUtils.equals(name, item.tname)) {
                    return "" + item.id;
                }
            }
        } else if (mParams != null && mParams.recommendConditionItem != null && mParams.recommendConditionItem.dict != null) {
            //再来是系统策略
            for (String id: mParams.recommendConditionItem.dict.keySet()) {
                FpsType item = mParams.recommendConditionItem.dict.get(id);
                if (item != null) {
                    if (TextUtils.equals(name, item.name)
                            || TextUtils.equals(name, item.nameTw)) {
                        return "" + item.id;
                    }
                }
            }
        }

        LogUtils.DEBUG.e("财务选股", "无法找到[" + name + "]对应的Key值！");
        return null;
    }

    /**
     * 根据条件名称找到对应的码值
     * @param name      条件名称
     * @return          码值
     * */
    public String findValueKeyByName(String name) {
        // The same search as findKeyByName, but it returns the code key: getKey() for a user item,
        // or the dictionary key for a system entry.
        if (mParams != null && mParams.conditionItems != null) {
            //优先查找用户策略
            for (UserConditionItem item : mParams.conditionItems) {
                if (TextUtils.equals(name, item.sname)
                        || TextUtils.equals(name, item.tname)) {
                    return item.getKey();
                }
            }
        } else if (mParams != null && mParams.recommendConditionItem != null && mParams.recommendConditionItem.dict != null) {
            //再来是系统策略
            Set<String> keys = mParams.recommendConditionItem.dict.keySet();
            for (String key : keys) {
                FpsType item = mParams.recommendConditionItem.dict.get(key);
                if (item != null) {
                    if (TextUtils.equals(name, item.name)
                            || TextUtils.equals(name, item.nameTw)) {
                        return key;
                    }
                }
            }
        }

        LogUtils.DEBUG.e("财务选股", "无法找到[" + name + "]对应的Key值！");
        return null;
    }

    /**
     * 根据key获取到其字典参数
     * @param key       key（码值）
     * @return          对应的字典参数
     * */
    public FpsType findDictByKey(String key) {
        // The user dictionary is preferred whenever it was built; it holds the title keys without
        // hk_name.
        if (mParams != null) {
            if (mParams.userConditionDict != null) {
                return mParams.userConditionDict.get(key);
            } else if (mParams.recommendConditionItem != null && mParams.recommendConditionItem.dict != null) {
                return mParams.recommendConditionItem.dict.get(key);
            }
        }
        return null;
    }

    /**
     * 根据id找到对应的key值
     * @param id        id
     * @return          key
     * */
    public String findSortValueBy(int id) {
        // This reverses findKeyByName by mapping an id back to its code key. For example, in a
        // system dictionary where readParams gave key K the id 11, findSortValueBy(11) returns K.
        if (mParams != null && mParams.conditionItems != null) {
            //优先查找用户策略
            for (UserConditionItem item : mParams.conditionItems) {
                if (item.id == id) {
                    return item.getKey();
                }
            }
        } else if (mParams != null && mParams.recommendConditionItem != null && mParams.recommendConditionItem.dict != null) {
            //再来是系统策略
            Set<String> keys = mParams.recommendConditionItem.dict.keySet();
            for (String key : keys) {
                FpsType item = mParams.recommendConditionItem.dict.get(key);
                if (item != null) {
                    if (item.id == id) {
                        return key;
                    }
                }
            }
        }

        LogUtils.DEBUG.e("财务选股", "无法找到[" + id + "]对应的Key值！");
        return null;
    }

    /**
     * 请求更多股票选股结果
     * @param type      请求的类型
     * @param limit     返回数据量限制
     * @param offset    起始偏移
     * @param fields    返回字段
     * */
    public void requestMorePickStockResult(int type, int limit, int offset, String fields) {
        // This only forwards the caller's type; the public three-argument overload fixes the type
        // at 1.
        requestPickingStockResult(type, limit, offset, fields);
    }

    /**
     * 请求财务选股结果
     * @param limit     返回数据量限制
     * @param offset    起始偏移
     * @param fields    返回字段
     * */
    public void requestPickingStockResult(int limit, int offset, String fields) {
        requestPickingStockResult(1, limit, offset, fields);
    }

    /**
     * 请求获取选股策略下的完整股票列表
     * @param type      请求的类型
     * @param limit     返回数据量限制
     * @param offset    起始偏移
     * @param fields    返回字段
     * */
    private void requestPickingStockResult(int type, int limit, int offset, String fields) {
        // The lambda reads mParams.rid when the task runs, not when the request is made.
        if (mParams != null) {
            IUpdatable<FpsResult> listener = new IUpdatable<FpsResult>() {
                @Override
                public void onUpdateDataList(List<FpsResult> list, int requestId, String msg) {
                    // Only the first FpsResult is used. Its count reaches the view before the
                    // quote request starts, so the count always arrives ahead of the list.
                    FpsResult data = list.get(0);
                    if (mListener != null) {
                        mListener.onStockNumberReceived(data.count);
                        List<FpsSymbol> symbols = data.createFpsSymbolList();
                        // The FpsSymbol list is built before the quotes are requested, so the
                        // quote callback fills these same objects in place.
                        requestQuotationList(data.getSimpleStockList(), symbols);
                    }
                }

                @Override
                public void onUpdateEmptyList(String msg) {
                    if (mListener != null) {
                        // Both the empty case and the error case report a count of 0 before
                        // passing the message on.
                        mListener.onStockNumberReceived(0);
                        mListener.onUpdateEmptyList(msg);
                    }
                }

                @Override
                public void onUpdateError(int code, String msg) {
                    if (mListener != null) {
                        mListener.onStockNumberReceived(0);
                        mListener.onUpdateError(code, msg);
                    }
                }
            };

            ThreadUtils.requestSync(() -> {
                FinancePickingStockModel model = new FinancePickingStockModel();
                model.requestPickingStockResultByUser(mParams.rid, type, limit, offset, fields, listener);
            });
        } else {
            LogUtils.DEBUG.e("财务选股", "FpsParams还未初始化");
        }
    }

    /**
     * 请求股票报价列表并且在拿到结果之后通知给onUpdate各函数
     * @param stockList         需要请求的股票列表
     * @param result            请求到的结果
     * */
    private void requestQuotationList(List<SimpleStock> stockList, List<FpsSymbol> result) {
        // Quotes are fetched in a second requestSync task that runs after the picking result has
        // arrived.
        ThreadUtils.requestSync(() -> {
            QuotationPresenter presenter = new QuotationPresenter();
            presenter.requestSymbolDetail(stockList, true, new IUpdatable<Symbol>() {
                @Override
                public void onUpdateDataList(List<Symbol> list, int requestId, String msg) {
                    Map<String, ?> map = TransferUtils.transferListToMap(list);
                    for (FpsSymbol symbol : result) {
                        // Quotes are matched to entries through getKey(). An entry with no
                        // matching quote is still delivered, with only the data from the picking
                        // result.
                        Symbol data = (Symbol) map.get(symbol.getKey());
                        if (data != null) {
                            symbol.copy(data);
                        }
                    }
                    // The list keeps the order of the picking result, not the order in which the
                    // quotes came back.
                    mListener.onUpdateDataList(result, requestId, msg);
                }

                @Override
                public void onUpdateEmptyList(String msg) {
                    // An empty or failed quote request reports only that; the stock count already
                    // sent to the view is not reset.
                    mListener.onUpdateEmptyList(msg);
                }

                @Override
                public void onUpdateError(int code, String msg) {
                    mListener.onUpdateError(code, msg);
                }
            });
        });
    }

    /**
     * 获取选股策略名称
     * @param isTraditional     是否为繁体版本
     * */
    public String getName(boolean isTraditional) {
        if (mParams != null) {
            // For a system strategy these hold only what the Activity passed in, so either may be
            // null.
            return isTraditional ? mParams.tname : mParams.sname;
        }
        return null;
    }

    /**
     * 获取更新时间
     * */
    public String getUpdateTime() {
        // Only the user branch of readParams sets createTime, so a system strategy returns null.
        return mParams != null ? mParams.createTime : null;
    }

    /**
     * 获取策略id
     * @return      简单策略id
     * */
    public int getStrategyId() {
        return mParams != null ? mParams.sid : 0;
    }

    /**
     * 获取返回给H5的条件
     * */
    public JSONObject getConditionBackToH5() {
        // This returns the paramSources object itself, so a caller that edits it changes what
        // later calls return.
        return mParams != null ? mParams.getConditionBackToH5() : new JSONObject();
    }

    /**
     * 获取各条件项的请求体
     * */
    public JSONArray getRequestItems() {
        // A new array is built on each call; it is empty for a system strategy because
        // conditionItems is never set there.
        return mParams != null ? mParams.getRequestItems() : new JSONArray();
    }

    /**
     * 获取策略简介
     * @param isTraditional       是否为繁体版本
     * */
    public String getDesc(boolean isTraditional) {
        if (mParams != null && mParams.recommendConditionItem != null) {
            // Only system strategies carry a description; a user strategy returns null.
            return isTraditional ? mParams.recommendConditionItem.tintroduce
                    : mParams.recommendConditionItem.sintroduce;
        }
        return null;
    }

    /**
     * 是否为用户策略
     * */
    public boolean isUser() {
        return mParams != null ? mParams.isUser : false;
    }

    /**
     * 保存策略名称，结果通知给mListener
     * @param context           上下文
     * @param name              名称
     * @param condition         条件
     * */
    public void saveStrategyName(Context context, String name, JSONArray condition) {
        // The callback ignores the returned data and reports the name that was passed in, together
        // with the code and message.
        Callback<String> callback = (data, code, msg) -> {
            if (mListener != null) {
                mListener.onSaveStrategyNameReceived(name, code, msg);
            }
        };
        saveStrategyName(context, name, condition, callback);
    }

    /**
     * 保存策略名称
     * @param context           上下文
     * @param name              名称
     * @param condition         条件
     * @param callback          回调
     * */
    private void saveStrategyName(Context context, String name, JSONArray condition, Callback<String> callback) {
        FinancePickingStockModel model = new FinancePickingStockModel();
        model.requestSavingStrategy(context, name, condition, callback);
    }

    /**
     * 获取历史服务器返回的股票call-out列表
     * @param context       上下文
     * @param id            id
     * @param listener      回调
     * */
    public void requestHistoryStockCallOutList(Context context, int id, IUpdatable<HistoryStock> listener) {
        // Unlike the other requests, this model is built with the server path from APIConfig. The
        // IUpdatable listener is wrapped in CallbackAdapter2 to fit the callback parameter.
        FinancePickingStockModel model = new FinancePickingStockModel(APIConfig.getServerPath());
        model.requestHistoryStockCallOutList(context, id, new CallbackAdapter2<>(listener));
    }

    /**
     * 财务自动选股
     * */
    public static class FpsParams {
        public boolean isUser;                          //是否是用户策略
        public long flow;
        public String condition;                        //简体显示条件
        public String tcondition;                       //繁体显示条件
        public String tname;                            //策略繁体名称
        public String sname;                            //策略简体名称
        public int sid;                                 //策略id
        public String rid;                              //获取选股结果列表时使用的策略标识
        public int count;                               //选股股票数量

        //只有isUser为true的时候才有意义，选股条件
        public List<UserConditionItem> conditionItems;

        //只有isUser为false的时候才有意义，系统选中策略的参数
        public RecommendConditionItem recommendConditionItem;
        /**
         * Set only in the user branch of readParams; findDictByKey reads it before the system
         * dictionary.
         */
        public Map<String, FpsType> userConditionDict;

        public String type;                             //类型
        public String createTime;                       //创建日期
        public int pageType;                            //分页类型

        public JSONObject paramSources;                 //参数源数据

        @Override
        public String toString() {
            // Only rid and the condition count are printed, which keeps the debug log in
            // readParams short.
            return "rid=" + rid + ", condition.size=" + (conditionItems != null ? conditionItems.size() : 0);
        }

        /**
         * 获取标题列表
         * */
        public List<String> getTitles(int type) {
            // The system titles follow numeric key order, not string order: keys "10", "2" and "3"
            // sort as 2, 3, 10. Type 0 picks the simplified name, and any other value picks the
            // traditional one.
            if (!isUser && recommendConditionItem != null && recommendConditionItem.dict != null && recommendConditionItem.dict.size() > 0) {
                final Map<String, FpsType> dict = recommendConditionItem.dict;
                int size = dict.size();
                String[] keys = new String[size];
                dict.keySet().toArray(keys);
                List<String> keyArray = Arrays.asList(keys);
                Collections.sort(keyArray, (o1, o2) -> Integer.compare(NumberUtils.toInt(o1), NumberUtils.toInt(o2)));
                ArrayList<String> arrays = new ArrayList<>(size);
                for (String key : keyArray) {
                    FpsType item = dict.get(key);
                    if (item != null) {
                        arrays.add(type == 0 ? item.name : item.nameTw);
                    }
                }
                return arrays;
            }

            if (isUser) {
                try {
                    // A null conditionItems throws here; the catch then falls through to the empty
                    // list below.
                    ArrayList<String> arrays = new ArrayList<>(conditionItems.size());
                    for (UserConditionItem item : conditionItems) {
                        arrays.add(type == 0 ? item.sname : item.tname);
                    }
                    return arrays;
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            return new ArrayList<>(0);
        }

        /**
         * 回传给H5的条件，和读取客户端时的条件相同
         * */
        public JSONObject getConditionBackToH5() {
            return paramSources;
        }

        /**
         * 获取各条件项的请求体
         * */
        public JSONArray getRequestItems() {
            JSONArray array = new JSONArray();
            if (conditionItems != null) {
                for (UserConditionItem item : conditionItems) {
                    array.put(item.requestItem);
                }
            }
            return array;
        }
    }

    /**
     * 用户条件的条件项
     * */
    public static class UserConditionItem {
        public int id;
        public int parentId;                      //父id
        public String key;                        //条件key
        public String itemKey;                    //条件key
        public int sort;
        public String unit;                       //单位
        public String sname;                      //简体条件名称
        public String tname;                      //繁体条件名称
        public String noticeShow;                 //提示标签
        public JSONArray recommendRange;          //推荐列表
        public JSONObject requestItem;            //请求的条件
        public JSONObject sourceObject;           //原对象

        public String getKey() {
            // The key is preferred, and itemKey is used only when key is null or empty.
            return TextUtils.isEmpty(key) ? itemKey : key;
        }
    }

    /**
     * 推荐的策略数据项
     * */
    public static class RecommendConditionItem {
        public Map<String, FpsType> dict;         //字典对象
        public int id;                      //id
        public int requestType;             //请求类型
        public int sort;
        public String sintroduce;
        public String shortIntroduce;
        public String tintroduce;
        public String tshortIntroduce;
    }

}
