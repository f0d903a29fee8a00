/*
 * Decides whether the user may use a given chart index, and reacts when they may not. A static
 * table maps index display names to feature codes. getIndexPermission resolves a name to
 * HAS_PERMISSION, NO_PERMISSION or NEED_LOGIN. checkIndexPermission turns that result into a login
 * screen or a subscribe dialog. The two default sub-chart helpers filter
 * IndexMathTool.DEFAULT_SUB_SKILLS through the same check.
 */
package com.cyvivio.app.main.index;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;

import com.cyvivio.app.main.market.chart.utils.IndexMathTool;
import com.cyvivio.app.main.user.activity.LoginActivity;
import com.cyvivio.common.AppUtil;
import com.cyvivio.common.SubscribeUtils;
import com.cyvivio.util.ServerManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * 处理指标权限问题
 */
public final class IndexPermissionUtils {

    /**
     * 三线狙底
     */
    private static final String SXZD = "sxzd";

    /**
     * 超跌反弹
     */
    private static final String TSXG_CDFT = "tszb-cdft";

    /**
     * 拐点预测
     */
    private static final String GDYC = "tszb-gdyc";

    /**
     * 游击涨停
     */
    private static final String TSXG_YJZT = "tszb-yjzt";

    /**
     * 洗盘结束
     */
    private static final String TSXG_XPJS = "tszb-xpjs";

    /**
     * 逆势强龙
     */
    private static final String TSXG_NSQL = "tszb-nsql";

    /**
     * 机构拉抬
     */
    private static final String TSZB_JGLT = "tszb-jglt";

    /**
     * 金盾指标
     */
    private static final String JDZB = "jdzb";

    /**
     * 箱体
     */
    private static final String JT = "jt";

    /**
     * 红黄共振
     */
    private static final String HHGZ = "hhgz";

    /**
     * 趋势跟踪
     */
    private static final String QSGZ = "qsgz";

    /**
     * 主力吸筹
     */
    private static final String ZLXC = "zlxc";

    /**
     * 庄家抬轿
     */
    private static final String ZJTJ = "zjtj";

    /**
     * 操盘提醒
     */
    private static final String CPTX = "cptx";


    /**
     * 主战系统
     */
    private static final String ZZXT = "zzxt";

    private static final String ZBYJ_ZZXT = "zbyj-zzxt";

    private static final String DXCZ = "dxcz";

    private static final String ZXCZ = "zxcz";

    /**
     * 指标名称与权限代码的映射
     */
    private static final HashMap<String, String> mIndexPermissionMap = new HashMap<>();

    static {
        mIndexPermissionMap.put(IndexMathTool.SKILL_DXCP, DXCZ);
        mIndexPermissionMap.put(IndexMathTool.SKILL_ZXCP, ZXCZ);

        mIndexPermissionMap.put("操盘提醒", CPTX);
        mIndexPermissionMap.put("庄家抬轿", ZJTJ);
        mIndexPermissionMap.put("三线狙底", SXZD);
        mIndexPermissionMap.put("红黄共振", HHGZ);
        mIndexPermissionMap.put("趋势跟踪", QSGZ);
        mIndexPermissionMap.put("拐点预测", GDYC);
        mIndexPermissionMap.put("金盾指标", JDZB);
        mIndexPermissionMap.put("箱体", JT);
        mIndexPermissionMap.put("主力吸筹", ZLXC);

        mIndexPermissionMap.put("机构拉抬", TSZB_JGLT);
        mIndexPermissionMap.put("洗盘结束", TSXG_XPJS);
        mIndexPermissionMap.put("游击涨停", TSXG_YJZT);
        mIndexPermissionMap.put("逆势强龙", TSXG_NSQL);
        mIndexPermissionMap.put("超跌反弹", TSXG_CDFT);

        mIndexPermissionMap.put("主战系统", ZZXT);
    }

    //有权限
    public static final int HAS_PERMISSION = 1;
    //没有权限
    public static final int NO_PERMISSION = 0;
    //未登录，需要登录
    public static final int NEED_LOGIN = 2;

    /**
     * 判断用户是否有操作这个指标的权限
     * @param indexName 指标名称
     * @return 0表示用户没有操作该指标的权限
     */
    public static int getIndexPermission(Context context, String indexName) {
        // The HUIY app id grants everything before the name is checked. A name missing from the
        // table, including null, also grants access. Only mapped names are sent to
        // SubscribeUtils.getFunPermission.
        String indexCode = mIndexPermissionMap.get(indexName);
        if (ServerManager.INSTANCE.getAPP_ID() == ServerManager.AppId.HUIY) {
            return HAS_PERMISSION;
        } else if (!TextUtils.isEmpty(indexCode)) {
            return getFeatureIndexPermission(context, indexCode);
        } else {
            return HAS_PERMISSION;
        }
    }

    private static int getFeatureIndexPermission(Context context, String indexCode) {
        // Callers compare the returned int against HAS_PERMISSION, NO_PERMISSION and NEED_LOGIN,
        // so it has to use the same 1, 0 and 2 codes.
        return SubscribeUtils.getFunPermission(context, indexCode);
    }

    /**
     * 判断是否拥有指标权限，未登录时跳转登录，无权限时弹出开通提示
     * @param indexName 指标名称
     */
    public static boolean checkIndexPermission(Context context, View v, String indexName) {
        int permission = getIndexPermission(context, indexName);
        boolean has = permission == HAS_PERMISSION;

        // Any other value from the subscription check opens neither screen and still returns
        // false.
        if (permission == NEED_LOGIN) {
            LoginActivity.startActivity(context);
        } else if (permission == NO_PERMISSION) {
            AppUtil.showSubscribeDialog(context, v);
        }
        return has;
    }

    /**
     * 获取默认的需要选择的副图，需要保证有权限访问该指标
     */
    public static String getDefaultSubSkillBy(Context context) {
        // Any exception, including one from the cache reads, falls through to the empty-string
        // result.
        try {
            List<String> list = IndexCacheUtils.readSubChart(context);
            // A saved sub-chart list wins outright: its first entry is returned without any
            // permission check.
            if (!list.isEmpty()) {
                return list.get(0);
            } else {
                //只有首次才考虑权限问题，其他时候都不考虑
                String subChart = IndexCacheUtils.readSubChartSource(context);
                // The default list is walked only when no sub-chart source has ever been stored.
                // For example, if the first default name lacks permission and the second has it,
                // the second is returned. A stored source with an empty list yields an empty
                // string.
                if (subChart == null) {
                    for (String name : IndexMathTool.DEFAULT_SUB_SKILLS) {
                        if (IndexPermissionUtils.getIndexPermission(context, name) == IndexPermissionUtils.HAS_PERMISSION) {
                            return name;
                        }
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "";
    }

    /**
     * 查找出默认的副图指标列表，按照有权限的指标来进行选择
     */
    public static List<String> getDefaultSubSkillsBy(Context context) {
        try {
            ArrayList<String> result = new ArrayList<>(IndexMathTool.DEFAULT_SUB_SKILLS.length);
            // Keeps the order of DEFAULT_SUB_SKILLS and drops every name without HAS_PERMISSION,
            // including names that need login.
            for (String name : IndexMathTool.DEFAULT_SUB_SKILLS) {
                if (IndexPermissionUtils.getIndexPermission(context, name) == IndexPermissionUtils.HAS_PERMISSION) {
                    result.add(name);
                }
            }
            return result;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return new ArrayList<>(0);
    }
}
