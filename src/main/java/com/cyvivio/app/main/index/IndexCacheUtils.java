/*
 * Stores the user's chart-indicator choices in SharedPreferences, with separate files per account
 * and for guests. Two families of files are used: the one named by getName holds the full skill
 * list, the version marker and the expand flag. The one named by getIndexName holds the selected
 * main-chart and sub-chart ids as JSON string arrays, plus the weight type. Reading the skill list
 * parses the stored JSON, then fills in name, description and the main-skill flag from string
 * resources or from the calling thread's IndexConst.USER_GROUP. When nothing usable is stored, it
 * falls back to AppManager's default list. The compatibility section maps legacy ids, drops ids
 * without permission, and broadcasts removals.
 */
package com.cyvivio.app.main.index;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.cyvivio.R;
import com.cyvivio.app.main.index.entity.Group;
import com.cyvivio.app.main.index.entity.Index;
import com.cyvivio.app.main.index.entity.IndexCacheData;
import com.cyvivio.app.main.market.chart.utils.ChartUtils;
import com.cyvivio.app.main.market.chart.utils.IndexMathTool;
import com.cyvivio.common.AccountUtil;
import com.cyvivio.common.AppUtil;
import com.cyvivio.util.AppManager;
import com.velvono.util.LogUtils;
import com.velvono.util.PreferencesUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 指标选择的本地缓存
 */
public class IndexCacheUtils {
    /**
     * Per-thread slot: a value set on one thread is not seen by others, and get() returns null on
     * any thread that never called set().
     */
    public static final ThreadLocal<ICandleLineConnector> mCandleConnector = new ThreadLocal<>();

    /**
     * 文件的名字
     */
    private static final String SP_NAME_USER = "index_cache_user_";
    /**
     * Used whenever the login check fails, so all guests share one file; logged-in users get the
     * prefix above plus their account.
     */
    private static final String SP_NAME_GUEST = "index_cache_guest";

    private static final String KEY_INDEX_VERSION = "key_index_version";

    /**
     * Holds the JSON array of objects written by writeSkillList and parsed by readSkillListBy.
     */
    private static final String KEY_ALL_SKILLS = "key_all_skill";

    //储存副术
    private static final String KEY_SUB_CHART = "sub_chart_view";

    //储存主术
    private static final String KEY_MAIN_CHART = "main_chart_view";

    //储存权重线
    private static final String KEY_MAIN_CHART_WEIGHT = "main_chart_weight_view";

    public static final int MAX_SUB_SKILL_COUNT = 5;
    public static final int MAX_INDEX_COUNT = 22;
    public static final int MAX_MAIN_SKILL_COUNT = 3;


    /**
     * Only static helpers; the private constructor prevents instances.
     */
    private IndexCacheUtils(){}

    /**
     * Chooses the file for the skill list, version and expand flag from a login check.
     * getIndexName instead uses a guest check and an index_name_ prefix, so selection data and
     * skill-list data live in different files.
     */
    private static String getName(Context context) {
        return AppUtil.isLogin(context) ?
                (SP_NAME_USER + AccountUtil.getAccount(context))
                :
                SP_NAME_GUEST;
    }

    //region 版本管理
    /**
     * 记录一下修改的版本
     */
    static String readIndexFileVersion(Context context) {
        String name = getName(context);
        SharedPreferences sp = context.getSharedPreferences(name, Context.MODE_PRIVATE);
        // A file that was never written also reads "2.0", the same value writeIndexFileVersion
        // stores, so the two cases cannot be told apart.
        return sp.getString(KEY_INDEX_VERSION, "2.0");
    }

    public static void writeIndexFileVersion(Context context) {
        // Always stores this fixed value; apply() saves asynchronously, so a read right after may
        // race with the disk write but sees the in-memory value.
        String version = "2.0";
        String name = getName(context);
        SharedPreferences sp = context.getSharedPreferences(name, Context.MODE_PRIVATE);
        sp.edit()
                .putString(KEY_INDEX_VERSION, version)
                .apply();
    }
    //endregion

    //region index选择文件
    /**
     * 所有的指标列表，包括主术和副术
     */
    public static List<IndexCacheData> readAllSkillList(Context context) {
        // An empty result covers both "nothing stored" and "stored JSON failed to parse", since
        // readSkillListBy returns an empty list on JSONException. Either way the defaults are
        // returned but not persisted.
        List<IndexCacheData> oldList = readSkillListBy(context);
        if (oldList.size() > 0) {
            return oldList;
        } else {
            //没有缓存时使用默认值
            return getAllDefaultSkillList(context);
        }
    }

    /**
     * Keys by IndexCacheData.id; duplicates collapse as described in toMap.
     */
    public static Map<String, IndexCacheData> readAllSkillMap(Context context) {
        return toMap(readAllSkillList(context));
    }

    /**
     * 写入所有指标列表
     */
    public static void writeAllSkillList(Context context, List<IndexCacheData> list) {
        // writeSkillList does nothing for an empty list, so the previously stored list stays and
        // cannot be cleared through this call.
        writeSkillList(context, list);
    }

    public static Map<String, IndexCacheData> toMap(List<IndexCacheData> oldList) {
        // A later entry with the same id overwrites an earlier one, so the map can be smaller than
        // the list. Example: ids [MA, BOLL, MA] give two keys, with MA mapped to the third
        // element.
        Map<String, IndexCacheData> map = new HashMap<>(oldList.size());
        for (IndexCacheData data : oldList) {
            map.put(data.id, data);
        }
        return map;
    }

    public static List<IndexCacheData> getEnableSkillList(Context context){
        // Delegates to readAllSkillList, so it returns stored entries or the defaults with no
        // further filtering.
        return readAllSkillList(context);
    }

    /**
     * 读取指标列表
     */
    private static List<IndexCacheData> readSkillListBy(Context context) {
        // A missing key reads as "[]", which parses to an empty list.
        String readString = context
                .getSharedPreferences(getName(context), Context.MODE_PRIVATE)
                .getString(KEY_ALL_SKILLS, "[]");
        try {
            JSONArray array = new JSONArray(readString);
            int length = array.length();
            List<IndexCacheData> cacheDatas = new ArrayList<>(length);
            JSONObject object;
            IndexCacheData cacheData;
            for (int i = 0; i < length; i++) {
                // optJSONObject yields null for elements that are not objects; those are skipped
                // instead of failing the whole read.
                object = array.optJSONObject(i);
                if (object != null) {
                    cacheData = new IndexCacheData();
                    // Name, desc and the main-skill flag are set after toAttrs, so anything
                    // toAttrs put there is replaced by values derived from the id on every read.
                    cacheData.toAttrs(object);
                    cacheData.name = getSkillName(context, cacheData.id);
                    cacheData.desc = getSkillDesc(context, cacheData.id);
                    setMainSkill(cacheData.id, cacheData);
                    cacheDatas.add(cacheData);
                }
            }
            return cacheDatas;
        } catch (JSONException e) {
            // The exception is printed and any entries parsed so far are discarded.
            e.printStackTrace();
        }
        // Reached only after a parse failure; the empty list makes readAllSkillList fall back to
        // the defaults.
        return new ArrayList<>(0);
    }

    private static void writeSkillList(Context context, List<IndexCacheData> skillList) {
        if (!skillList.isEmpty()) {
            JSONArray array = new JSONArray();
            for (IndexCacheData skillBen : skillList) {
                // readSkillListBy rebuilds entries with toAttrs, so whatever toJson emits must
                // stay readable by toAttrs.
                array.put(skillBen.toJson());
            }
            String name = getName(context);
            SharedPreferences sp = context.getSharedPreferences(name, Context.MODE_PRIVATE);
            sp.edit()
                    .putString(KEY_ALL_SKILLS, array.toString())
                    .apply();
        }
    }
    //endregion index选择文件


    //region default skills
    public static List<IndexCacheData> getAllDefaultSkillList(Context context) {
        // ArrayList's copy constructor copies references only, so the loop below mutates the same
        // IndexCacheData objects that getDefaultIndexList returned.
        ArrayList<IndexCacheData> list = new ArrayList<>(AppManager.INSTANCE.getDefaultIndexList());
        for (IndexCacheData cacheData : list) {
            cacheData.name = getSkillName(context, cacheData.id);
            cacheData.desc = getSkillDesc(context, cacheData.id);
            setMainSkill(cacheData.id, cacheData);
        }
        return list;
    }

    public static Map<String, IndexCacheData> getAllDefaultSkillMap(Context context) {
        List<IndexCacheData> list = getAllDefaultSkillList(context);
        // Capacity 32 is only a sizing hint; a duplicate id keeps the last entry, as in toMap.
        Map<String, IndexCacheData> map = new HashMap<>(32);
        for (IndexCacheData cacheData : list) {
            map.put(cacheData.id, cacheData);
        }
        return map;
    }
    //endregion default skills

    //region 指标的中文名
    public static String getSkillName(Context context, String skillName) {
        // Returns the id itself when no branch matches and no user-group index has that id, or
        // when a lookup throws.
        String finalName = skillName;
        try {
            // The fixed escaped ids and ICHI map to string resources. Any exception from a
            // resource lookup is swallowed by the catch below, leaving the raw id.
            if ("\u4e09\u7ebf\u51fa\u51fb".equals(skillName)) {
                finalName = ChartUtils.getString(context, R.string.index_3line);
            } else if ("\u4e3b\u529b\u5438\u7b79".equals(skillName)) {
                finalName = ChartUtils.getString(context, R.string.index_zlxc_line);
            } else if ("\u4e3b\u529b\u51fa\u8d27".equals(skillName)) {
                finalName = ChartUtils.getString(context, R.string.index_zlch_line);
            } else if ("\u5e84\u5bb6\u62ac\u8f7f".equals(skillName)) {
                finalName = ChartUtils.getString(context, R.string.index_zjtj_line);
            } else if ("\u8d8b\u52bf\u67f1\u7ebf".equals(skillName)) {
                finalName = ChartUtils.getString(context, R.string.index_qszx_line);
            } else if ("\u72d9\u51fb\u624b".equals(skillName)) {
                finalName = ChartUtils.getString(context, R.string.jjs_line);
            } else if ("\u6d4e\u5b89\u7ebf".equals(skillName)) {
                finalName = ChartUtils.getString(context, R.string.index_janx_line);
            } else if ("ICHI".equals(skillName)) {
                finalName = ChartUtils.getString(context, R.string.index_ymjh_line);
            } else if ("\u91d1\u76fe\u6307\u6807".equals(skillName)) {
                finalName = ChartUtils.getString(context, R.string.index_cyvivio_line);
            } else if ("\u6210\u4ea4\u91cf".equals(skillName)) {
                finalName = ChartUtils.getString(context, R.string.index_volume);
            } else {
                //从用户分组中查找
                Index cacheIndex = getCacheIndexBy(skillName);
                // Only ids outside the fixed list reach here, and a match needs a USER_GROUP set
                // on the calling thread; the group's name is returned as is, bypassing finalName.
                if (cacheIndex != null) {
                    return cacheIndex.name;
                }
            }
        } catch (Exception ignored) {
        }
        return finalName;
    }

    public static String getSkillDesc(Context context, String skillName) {
        // Same lookup scheme as getSkillName, with a longer list of ids such as MA, BOLL and EMA.
        // The escaped volume id maps to the same resource used for its name, so its description
        // equals its name. Unmatched ids return the id itself.
        String finalName = skillName;
        try {
            if ("\u4e09\u7ebf\u51fa\u51fb".equals(skillName)) {
                finalName = ChartUtils.getString(context, R.string.index_3line_desc);
            } else if ("\u4e3b\u529b\u5438\u7b79".equals(skillName)) {
                finalName = ChartUtils.getString(context, R.string.index_zlxc_line_desc);
            } else if ("\u4e3b\u529b\u51fa\u8d27".equals(skillName)) {
                finalName = ChartUtils.getString(context, R.string.index_zlch_line_desc);
            } else if ("\u5e84\u5bb6\u62ac\u8f7f".equals(skillName)) {
                finalName = ChartUtils.getString(context, R.string.index_zjtj_line_desc);
            } else if ("\u8d8b\u52bf\u67f1\u7ebf".equals(skillName)) {
                finalName = ChartUtils.getString(context, R.string.index_qszx_line_desc);
            } else if ("\u72d9\u51fb\u624b".equals(skillName)) {
                finalName = ChartUtils.getString(context, R.string.jjs_line_desc);
            } else if ("\u6d4e\u5b89\u7ebf".equals(skillName)) {
                finalName = ChartUtils.getString(context, R.string.index_janx_line_desc);
            } else if ("ICHI".equals(skillName)) {
                finalName = ChartUtils.getString(context, R.string.index_ymjh_line_desc);
            } else if ("MA".equals(skillName)) {
                finalName = ChartUtils.getString(context, R.string.ma_line_desc);
            } else if ("\u91d1\u76fe\u6307\u6807".equals(skillName)) {
                finalName = ChartUtils.getString(context, R.string.index_cyvivio_line_desc);
            } else if ("BOLL".equals(skillName)) {
                finalName = ChartUtils.getString(context, R.string.index_boll_line_desc);
            } else if ("EMA".equals(skillName)) {
                finalName = ChartUtils.getString(context, R.string.index_ema_line_desc);
            } else if ("SAR".equals(skillName)) {
                finalName = ChartUtils.getString(context, R.string.index_sar_line_desc);
            } else if ("SMA".equals(skillName)) {
                finalName = ChartUtils.getString(context, R.string.index_sma_line_desc);
            } else if ("PBX".equals(skillName)) {
                finalName = ChartUtils.getString(context, R.string.index_pbx_line_desc);
            } else if ("MIKE".equals(skillName)) {
                finalName = ChartUtils.getString(context, R.string.index_mike_line_desc);
            } else if ("KD".equals(skillName)) {
                finalName = ChartUtils.getString(context, R.string.index_kd_line_desc);
            } else if ("ASI".equals(skillName)) {
                finalName = ChartUtils.getString(context, R.string.index_asi_line_desc);
            } else if ("PSY".equals(skillName)) {
                finalName = ChartUtils.getString(context, R.string.index_psy_line_desc);
            } else if ("CR".equals(skillName)) {
                finalName = ChartUtils.getString(context, R.string.index_cr_line_desc);
            } else if ("VR".equals(skillName)) {
                finalName = ChartUtils.getString(context, R.string.index_vr_line_desc);
            } else if ("BRAR".equals(skillName)) {
                finalName = ChartUtils.getString(context, R.string.index_brar_line_desc);
            } else if ("\u6210\u4ea4\u91cf".equals(skillName)) {
                finalName = ChartUtils.getString(context, R.string.index_volume);
            } else {
                //从用户分组中查找
                Index cacheIndex = getCacheIndexBy(skillName);
                // The group's desc is returned for ids not handled above; ids unknown to the group
                // fall through to the id.
                if (cacheIndex != null) {
                    return cacheIndex.desc;
                }
            }
        } catch (Exception ignored) {
        }
        return finalName;
    }
    //endregion 指标的中文名

    /**
     * 检测是否是主术
     */
    private static void setMainSkill(String skillName, IndexCacheData data) {
        // When the thread has no user group, or the group lacks the id, isMainSkill is left
        // untouched, so a parsed or default value survives.
        Index cacheIndex = getCacheIndexBy(skillName);
        if (cacheIndex != null) {
            data.isMainSkill = cacheIndex.isMainSkillType();
        }
    }


    //region sub view
    public static void writeSubChart(Context context, String view) {
        // Appends one id only if it is absent; see write(Context, String, String).
        write(context, view, KEY_SUB_CHART);
    }

    public static void writeSubChart(Context context, List<String> list, String defaultView) {
        // Replaces the whole stored array; a null or empty list stores "[" + defaultView + "]".
        write(context, list, KEY_SUB_CHART, defaultView);
    }
    //endregion sub view

    //region main view
    public static void writeMainChart(Context context, String view) {
        // Appends one main-chart id only if it is absent.
        write(context, view, KEY_MAIN_CHART);
    }

    public static void writeMainChart(Context context, List<String> list, String defaultView) {
        // Replaces the main-chart array with exactly the given ids.
        write(context, list, KEY_MAIN_CHART, defaultView);
    }
    //endregion main view

    /**
     * 写入用户选中的view，已存在则不重复写入
     */
    private static void write(Context context, String view, String key) {
        try {
            // Null or empty ids are ignored, so no blank entry enters the array.
            if (TextUtils.isEmpty(view)) {
                return;
            }
            // Uses the getIndexName file, not the skill-list file.
            String spName = getIndexName(context);
            String oldResult = PreferencesUtils.getString(context, spName, key, null);
            String newResult = null;
            // With an existing array, the id is appended only if absent; otherwise newResult stays
            // null and nothing is written. Example: stored ["MA"] with view "BOLL" gives
            // ["MA","BOLL"], while view "MA" writes nothing.
            if (!TextUtils.isEmpty(oldResult)) {
                JSONArray array = new JSONArray(oldResult);
                if (!contains(array, view)) {
                    array.put(view);
                    newResult = array.toString();
                }
            } else {
                // No stored value: start a single-element array.
                JSONArray array = new JSONArray();
                array.put(view);
                newResult = array.toString();
            }
            if (!TextUtils.isEmpty(newResult)) {
                // The success flag is only logged; a failure is neither retried nor rolled back.
                boolean success = PreferencesUtils.putString(context, getIndexName(context), key, newResult);
                if (!success) {
                    //失败了
                    LogUtils.DEBUG.e("IndexCacheUtils", "\u5199\u5165\u6307\u6807\uff1a" + view + "\u5931\u8d25\uff01\u5f53\u524d\u6240\u6709\u6807\u6807>>" + newResult);
                } else {
                    LogUtils.DEBUG.e("IndexCacheUtils", "\u5199\u5165\u6307\u6807\uff1a" + view + "\u6210\u529f\uff01\u5f53\u524d\u6240\u6709\u6307\u6807>>" + newResult);

                }
            }
        } catch (Exception e) {
            // Malformed stored JSON throws in the parse above and ends up here, so the id is not
            // added and the stored value stays as it was.
            e.printStackTrace();
        }
    }

    /**
     * Compares each element's string form with data; a null or empty array returns false. Empty
     * data is never matched, because every element is skipped.
     */
    private static boolean contains(JSONArray array, String data) {
        if (array == null || array.length() <= 0) {
            return false;
        }
        for (int i = 0; i < array.length(); i++) {
            String item = array.optString(i);
            if (TextUtils.isEmpty(data)) {
                continue;
            }
            if (TextUtils.equals(data, item)) {
                return true;
            }
        }
        return false;
    }

    /**
     * 直接写入。。。。
     */
    private static void write(Context context, List<String> skills, String key, String defaultSkill) {
        // Overwrites the key with exactly the given ids in order; duplicates in the input are
        // kept, unlike the single-id write.
        String spName = getIndexName(context);
        if (skills != null && skills.size() > 0) {
            try {
                JSONArray array = new JSONArray();
                for (String skill : skills) {
                    array.put(skill);
                }
                boolean success = PreferencesUtils.putString(context, spName, key, array.toString());
                if (!success) {
                    //失败了
                    LogUtils.DEBUG.e("IndexCacheUtils", "\u5199\u5165\u6307\u6807\u5217\u8868\u5931\u8d25\uff1a" + array.toString());
                } else {
                    LogUtils.DEBUG.e("IndexCacheUtils", "\u5199\u5165\u6307\u6807\u5217\u8868\u6210\u529f\uff1a" + array.toString());
                }
            } catch (Exception e) {
                // The fallback wraps defaultSkill in brackets without quotes; with "" it stores
                // "[]", an empty array. Any other defaultSkill must be a valid JSON literal by
                // itself for getNewSkillList to parse it back.
                PreferencesUtils.putString(context, spName, key, "[" + defaultSkill + "]");
            }
        } else {
            // A null or empty list gets the same bracketed default, so callers passing "" clear
            // the selection.
            PreferencesUtils.putString(context, spName, key, "[" + defaultSkill + "]");
        }
    }

    //region 读取主图和副图
    public static List<String> readSubChart(Context context) {
        // Returns the stored sub-chart ids in order; the list is empty when the key is absent or
        // does not parse.
        return getNewSkillList(context, KEY_SUB_CHART);
    }

    public static List<String> readMainChart(Context context) {
        return getNewSkillList(context, KEY_MAIN_CHART);
    }

    /**
     * Returns the raw stored JSON string, or null when nothing is stored; it is not parsed.
     */
    public static String readSubChartSource(Context context) {
        return PreferencesUtils.getString(context, getIndexName(context), KEY_SUB_CHART, null);
    }

    private static List<String> getNewSkillList(Context context, String key) {
        String spName = getIndexName(context);
        String json = PreferencesUtils.getString(context, spName, key, null);
        // A null or empty stored value skips parsing; a parse error is printed and also yields the
        // empty list below.
        if (!TextUtils.isEmpty(json)) {
            try {
                JSONArray array = new JSONArray(json);
                List<String> skills = new ArrayList<>(array.length());
                for (int i = 0; i < array.length(); i++) {
                    // optString turns non-string elements into their string form rather than
                    // failing.
                    skills.add(array.optString(i));
                }
                return skills;
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return new ArrayList<>(0);
    }
    //endregion 读取主图和副图

    //region 读取主图权重
    public static int readWeightType(Context context) {
        // Reads 1 when no weight was ever written.
        return PreferencesUtils.getInt(context, getIndexName(context), KEY_MAIN_CHART_WEIGHT, 1);
    }

    public static void writeWeightType(Context context, int targetWeight) {
        PreferencesUtils.putInt(context, getIndexName(context), KEY_MAIN_CHART_WEIGHT, targetWeight);
    }
    //endregion 读取主图权重

    /**
     * 过滤技能
     */
    public static List<String> filterSkillFromCommonMap(Context context, List<String> skillNames){
        // Keeps only names that are keys in the stored or default skill map, preserving input
        // order and duplicates. Example: [MA, XYZ, MA] against keys {MA, BOLL} gives [MA, MA].
        Map<String, IndexCacheData> map = IndexCacheUtils.readAllSkillMap(context);
        List<String> indexList = new ArrayList<>(skillNames.size());
        for (String skillName : skillNames) {
            if (map.get(skillName) != null) {
                indexList.add(skillName);
            }
        }
        return indexList;
    }

    //region 缓存指标
    public static boolean isMainSkill(String skillId) {
        // False when the thread has no user group or the group has no index with this id.
        Index cacheIndex = getCacheIndexBy(skillId);
        return cacheIndex != null && cacheIndex.isMainSkillType();
    }

    public static Index getCacheIndexBy(String skillId) {
        // ThreadLocal lookup: only a group set on the calling thread is seen, and on other threads
        // every lookup returns null.
        Group group = IndexConst.USER_GROUP.get();
        return group != null ? group.findIndexBy(skillId) : null;
    }

    private static final String KEY_EXPAND_INDEX = "expand_index";

    public static boolean getExpandIndexState(Context context) {
        // Stored in the getName file, not the getIndexName file; reads false until set.
        return PreferencesUtils.getBoolean(context, getName(context), KEY_EXPAND_INDEX, false);
    }

    public static void setExpandIndexState(Context context, boolean state) {
        PreferencesUtils.putBoolean(context, getName(context), KEY_EXPAND_INDEX, state);
    }

    //endregion

    //region 兼容的相关逻辑

    public static void removeNoPermissionIndex(final Context context) {
        // Runs on a new thread, so the caller returns before pruning finishes; the main list is
        // rewritten before the sub list. IndexConst thread-local values set by the caller are not
        // visible inside this thread.
        new Thread() {
            @Override
            public void run() {
                try {
                    List<String> newMainList = getHasPermissionSkillList(readMainChart(context), context);
                    // With "" as default, a list with no permitted ids is stored as an empty
                    // array.
                    writeMainChart(context, newMainList, "");

                    List<String> newSubList = getHasPermissionSkillList(readSubChart(context), context);
                    writeSubChart(context, newSubList, "");
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }.start();
    }

    public static void setDefaultSkillsAndRemoveNoPermissionIndex(Context context) {
        List<String> mainCharts = readMainChart(context);
        String name = getIndexName(context);
        // Main defaults load only when the main list is empty and the first-load flag still reads
        // true (its default); the flag is cleared before writing, so a later empty list stays
        // empty. A non-empty main list also clears the flag, so defaults never come back once main
        // ids have been stored.
        if (mainCharts.isEmpty() && PreferencesUtils.getBoolean(context, name, "isFirstLoadMainSkill", true)) {
            //第一次登陆，设置默认主数
            PreferencesUtils.putBoolean(context, name, "isFirstLoadMainSkill", false);
            // Each default goes through the single-id write, which skips ids already present.
            for (String mainSkill : IndexMathTool.DEFAULT_MAIN_SKILLS) {
                IndexCacheUtils.writeMainChart(context, mainSkill);
            }
        } else if (!mainCharts.isEmpty()) {
            //已有主图指标，不再加载默认的
            PreferencesUtils.putBoolean(context, name, "isFirstLoadMainSkill", false);
        }

        // Sub defaults follow the same first-load pattern, but the flag is cleared only when the
        // default list is non-empty; an empty default list leaves it set, so the check repeats on
        // the next call.
        if (readSubChart(context).isEmpty() && PreferencesUtils.getBoolean(context, name, "isFirstLoadSubSkill", true)) {
            //第一次登陆
            List<String> defaultSubSkills = IndexPermissionUtils.getDefaultSubSkillsBy(context);
            if (defaultSubSkills.size() > 0) {
                for (String subSkill : defaultSubSkills) {
                    if (!TextUtils.isEmpty(subSkill)) {
                        IndexCacheUtils.writeSubChart(context, subSkill);
                    }
                }
                PreferencesUtils.putBoolean(context, name, "isFirstLoadSubSkill", false);
            }
        }
        // Called after defaults are written so that they are permission-checked too; the pruning
        // itself runs asynchronously.
        IndexCacheUtils.removeNoPermissionIndex(context);
    }

    private static List<String> getHasPermissionSkillList(List<String> oldSkills, Context context) {
        List<String> newList = new ArrayList<>();
        String tempNewSkill;
        for (String oldSkill : oldSkills) {
            // Legacy ids are translated before the permission check, so the rewritten list holds
            // the new ids.
            tempNewSkill = checkOutdatedIndexId(oldSkill);
            // Only a permission value of exactly 1 keeps the id; any other value drops it.
            if (IndexPermissionUtils.getIndexPermission(context, tempNewSkill) == 1) {
                newList.add(tempNewSkill);
            }
        }
        return newList;
    }

    /**
     * 检测是否有过期的数据
     */
    private static String checkOutdatedIndexId(String skillId) {
        // Maps legacy ASCII ids to their current escaped ids; unknown ids pass through unchanged.
        if ("JJS".equals(skillId)) {
            return "\u72d9\u51fb\u624b";
        } else if ("ZJTJ".equals(skillId)) {
            return "\u5e84\u5bb6\u62ac\u8f7f";
        } else if ("SXCJ".equals(skillId)) {
            return "\u4e09\u7ebf\u51fa\u51fb";
        } else if ("ZLXC".equals(skillId)) {
            return "\u4e3b\u529b\u5438\u7b79";
        } else if ("ZLXC2".equals(skillId)) {
            return "\u4e3b\u529b\u5438\u7b792";
        } else if ("ZLCH".equals(skillId)) {
            return "\u4e3b\u529b\u51fa\u8d27";
        } else if ("JANX".equals(skillId)) {
            return "\u6d4e\u5b89\u7ebf";
        } else if ("QSZX".equals(skillId)) {
            return "\u8d8b\u52bf\u67f1\u7ebf";
        } else if ("CYVIVIO".equals(skillId)) {
            return "\u91d1\u76fe\u6307\u6807";
        } else {
            return skillId;
        }
    }

    public static void removeIndexUnchecked(Context context, List<IndexCacheData> commonIndexDataList) {
        // Ids in the stored main or sub lists that are not keys of the given list are dropped;
        // each dropped id triggers a local broadcast.
        Map<String, IndexCacheData> commonMap = toMap(commonIndexDataList);
        List<String> oldMainCharts = readMainChart(context);
        List<String> oldSubCharts = readSubChart(context);
        List<String> newMainCharts = new ArrayList<>();
        List<String> newSubCharts = new ArrayList<>();
        for (String oldMainChart : oldMainCharts) {
            if (commonMap.get(oldMainChart) == null) {
                Intent intent = new Intent("chart.view.change_skill");
                // The broadcast carries an IndexCacheData holding the id, with true for the main
                // chart; the sub loop passes false.
                intent.putExtra("mainSkill", new IndexCacheData(oldMainChart, true));
                AppUtil.sendLocalBroadcast(context, intent);
            } else {
                newMainCharts.add(oldMainChart);
            }
        }
        // The list is rewritten even when nothing was removed; an empty result stores "[]".
        writeMainChart(context, newMainCharts, "");
        // The write has already serialized the list to a string, so clearing it afterwards leaves
        // the stored value unchanged.
        newMainCharts.clear();
        for (String oldSubChart : oldSubCharts) {
            if (commonMap.get(oldSubChart) == null) {
                Intent intent = new Intent("chart.view.change_skill");
                intent.putExtra("mainSkill", new IndexCacheData(oldSubChart, false));
                AppUtil.sendLocalBroadcast(context, intent);
            } else {
                newSubCharts.add(oldSubChart);
            }
        }
        writeSubChart(context, newSubCharts, "");
        // Same as above: clearing happens after the write has serialized the list.
        newSubCharts.clear();
    }

    /**
     * Selection and weight data use this file. Guests share index_name_guest and others get
     * index_name_ plus their account, which is separate from the files named by getName.
     */
    private static String getIndexName(Context context) {
        String name;
        if (AccountUtil.isGuest(context)) {
            // 游客登陆状态
            name = "index_name_guest";
        } else {
            name = "index_name_" + AccountUtil.getAccount(context);
        }
        return name;
    }

    //endregion
}
