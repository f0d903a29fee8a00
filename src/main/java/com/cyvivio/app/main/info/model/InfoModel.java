/*
 * Wraps the news endpoints: categories, pages of a category's news, single articles and column
 * articles. Every call posts form params to a path under the server root. It then answers the
 * IUpdatable listener in one of three ways: a non-empty list with code and message, the empty
 * answer with the message, or an error code and message. Most requests go through post and
 * parseData, which accept data as either an array or one object. The news list alone parses the
 * whole answer as an InfoTabBean page. createSpecialTitleBean builds the column tab locally,
 * without a request.
 */
package com.cyvivio.app.main.info.model;

import android.content.Context;

import com.cyvivio.app.base.APIConfig;
import com.cyvivio.app.main.info.bean.ArticleDetail;
import com.cyvivio.app.main.info.bean.ArticleInfo;
import com.cyvivio.app.main.info.bean.InfoTabBean;
import com.cyvivio.app.main.info.bean.InfoTabItemBean;
import com.cyvivio.app.main.info.bean.InfoTabItemContentBean;
import com.cyvivio.app.main.info.bean.InfoTitlesBean;
import com.velvono.common.IUpdatable;
import com.velvono.http.HttpContentParams;
import com.velvono.http.HttpUtils;
import com.velvono.http.VolleyResponseListener;
import com.velvono.util.JsonUtil;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * Requests of the news module: categories, the news list of a category, one article, and the
 * column ("专栏") articles. Each answer reaches the listener as data, empty or error.
 */
public class InfoModel {

    /** Category id of the column articles, a tab the app adds after the server's categories. */
    public static final int SPECIAL_CATEGORY_ID = 2021;

    static final String QUERY_CATEGORY = "/info/query_category";
    static final String QUERY_CATEGORY_CONTENT = "/info/query_category_content";
    static final String QUERY_CONTENT_DETAIL = "/info/query_content_detail";
    static final String QUERY_SPECIAL_LIST = "/info/query_special_list";
    static final String QUERY_SPECIAL_DETAIL = "/info/query_special_detail";
    static final String QUERY_TEACHER_ARTICLE = "/info/query_teacher_article";

    /**
     * The server root is read on every call rather than joined once into the path constants.
     */
    private static String url(String api) {
        return APIConfig.getServerPath() + api;
    }

    /**
     * The tab of the column articles.
     */
    public static InfoTitlesBean createSpecialTitleBean() {
        // The id holds SPECIAL_CATEGORY_ID as text, so comparing a tab's id with the constant
        // needs String.valueOf as here. Both simplified and traditional names are set for the
        // label.
        InfoTitlesBean bean = new InfoTitlesBean();
        bean.id = String.valueOf(SPECIAL_CATEGORY_ID);
        bean.code = "special";
        bean.name = "专栏";
        bean.traditionalName = "專欄";
        bean.weight = "0";
        return bean;
    }

    /**
     * Categories of one kind: 1 the brand's news, 4 and 10 the news module, 11 the tool tabs.
     */
    public void requestCategory(int type, IUpdatable<InfoTitlesBean> listener) {
        // The type goes out as given, so the kinds listed above are chosen only by the caller's
        // number.
        HttpContentParams params = new HttpContentParams();
        params.put("type", type);
        post(QUERY_CATEGORY, params, InfoTitlesBean.class, listener);
    }

    /**
     * Categories of the news of one Hong Kong stock.
     */
    public void requestHKStockInfoCategory(IUpdatable<InfoTitlesBean> listener) {
        // Same request as requestCategory, with the type fixed at 2.
        requestCategory(2, listener);
    }

    /**
     * One page (from 1) of a category's news; fontType 1 asks for traditional characters.
     */
    public void requestCategoryContentList(int categoryId, int pageNum, int pageSize, int fontType,
                                           IUpdatable<InfoTabItemBean> listener) {
        requestNewsList(categoryId, pageNum, pageSize, fontType, 0, listener);
    }

    /**
     * As requestCategoryContentList, with each item's text.
     */
    public void requestNewsListByCategoryWithContent(int categoryId, int pageNum, int pageSize,
                                                     int fontType, IUpdatable<InfoTabItemBean> listener) {
        requestNewsList(categoryId, pageNum, pageSize, fontType, 1, listener);
    }

    /**
     * showContent is 0 for the plain list and 1 when each item's text is wanted. The other params
     * pass through unchanged.
     */
    private void requestNewsList(int categoryId, int pageNum, int pageSize, int fontType,
                                 int showContent, IUpdatable<InfoTabItemBean> listener) {
        HttpContentParams params = new HttpContentParams();
        params.put("categoryId", categoryId);
        params.put("pageNum", pageNum);
        params.put("pageSize", pageSize);
        params.put("fontType", fontType);
        params.put("showContent", showContent);
        HttpUtils.post(url(QUERY_CATEGORY_CONTENT), params.get(), new VolleyResponseListener() {
            @Override
            public void onSuccessCode(JSONObject result) {
                // Unlike post, this parses the whole answer as one InfoTabBean page and hands on
                // only its list, so paging fields such as total do not reach the listener.
                InfoTabBean page = result == null ? null
                        : JsonUtil.jsonToBean(result.toString(), InfoTabBean.class);
                // A null body, a null parse result, a null list and an empty list all count as
                // empty. A page past the last one therefore ends in onUpdateEmptyList, not in an
                // error.
                if (page == null || page.list == null || page.list.isEmpty()) {
                    listener.onUpdateEmptyList(getMessage());
                } else {
                    listener.onUpdateDataList(page.list, getCode(), getMessage());
                }
            }

            @Override
            public void onErrorCode(int code, String message) {
                // Transport failures keep their own code and message.
                listener.onUpdateError(code, message);
            }
        });
    }

    /**
     * One article by its numeric id.
     */
    public void requestContentDetail(int newId, IUpdatable<InfoTabItemContentBean> listener) {
        // The numeric id goes out under the key id, the same key requestSpecialInfoDetail uses for
        // its string id.
        HttpContentParams params = new HttpContentParams();
        params.put("id", newId);
        post(QUERY_CONTENT_DETAIL, params, InfoTabItemContentBean.class, listener);
    }

    /**
     * One page (from 1) of the column articles.
     */
    public void requestSpecialInfoList(int pageNum, int pageSize, IUpdatable<ArticleInfo> listener) {
        HttpContentParams params = new HttpContentParams();
        params.put("pageNum", pageNum);
        params.put("pageSize", pageSize);
        post(QUERY_SPECIAL_LIST, params, ArticleInfo.class, listener);
    }

    /**
     * One column article by its string id.
     */
    public void requestSpecialInfoDetail(String strId, IUpdatable<ArticleDetail> listener) {
        HttpContentParams params = new HttpContentParams();
        params.put("id", strId);
        post(QUERY_SPECIAL_DETAIL, params, ArticleDetail.class, listener);
    }

    /**
     * One article of a teacher.
     */
    public void requestTeacherArticleDetails(Context context, int newId, IUpdatable<ArticleDetail> listener) {
        HttpContentParams params = new HttpContentParams();
        params.put("id", newId);
        // The answer is parsed as an ArticleDetail, as for the column article detail, through the
        // same post helper.
        post(QUERY_TEACHER_ARTICLE, params, ArticleDetail.class, listener);
    }

    /**
     * Posts the request and hands its "data" on: an array gives one bean an element, an object
     * one bean; nothing gives the empty answer.
     */
    private static <T> void post(String api, HttpContentParams params, Class<T> cls,
                                 IUpdatable<T> listener) {
        HttpUtils.post(url(api), params.get(), new VolleyResponseListener() {
            @Override
            public void onSuccessCode(JSONObject result) {
                // Any answer that parses to no beans goes to onUpdateEmptyList, whatever code the
                // server sent.
                List<T> list = parseData(result, cls);
                if (list.isEmpty()) {
                    listener.onUpdateEmptyList(getMessage());
                } else {
                    listener.onUpdateDataList(list, getCode(), getMessage());
                }
            }

            @Override
            public void onErrorCode(int code, String message) {
                listener.onUpdateError(code, message);
            }
        });
    }

    /**
     * Reads data as an array first, then as an object. For example, {"data":[{..},{..}]} gives two
     * beans, {"data":{..}} gives one, and a null or absent data gives none.
     */
    static <T> List<T> parseData(JSONObject result, Class<T> cls) {
        if (result == null) {
            // A missing body yields an empty list, so post can call isEmpty at once.
            return new ArrayList<>(0);
        }
        JSONArray array = result.optJSONArray("data");
        if (array != null) {
            return JsonUtil.jsonToBeanList(array, cls);
        }
        // The capacity is 1 because only the single-object case can add an element here.
        List<T> list = new ArrayList<>(1);
        JSONObject object = result.optJSONObject("data");
        if (object != null) {
            // A data value that is a string or a number is neither array nor object, so it also
            // ends as an empty list.
            list.add(JsonUtil.jsonToBean(object.toString(), cls));
        }
        return list;
    }
}
