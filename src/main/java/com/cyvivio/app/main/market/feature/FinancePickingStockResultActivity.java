/*
 * Shows the result of a stock screen started from a web page: the conditions, the number of
 * matching stocks and a result list. It also offers actions to save the screen under a name, add
 * every result to the optional list, or go back and edit the conditions. start packs the command's
 * params into the intent, and readBundle hands them to FinancePickingStockPresenter, which reports
 * back through the IFinancePickingStockView methods. onFinishDataReceived waits until
 * initContentData has set isInitDone, then builds the condition cards, attaches
 * FinancePickingStockListFragment and chooses the bottom buttons; later list callbacks are
 * forwarded to that fragment. Saving the strategy and going back to edit conditions both notify
 * the web side with EventBus WebBusEvents.
 */
package com.cyvivio.app.main.market.feature;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.Editable;
import android.text.TextUtils;
import android.util.Pair;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.cyvivio.R;
import com.cyvivio.app.base.AppBaseActivity;
import com.cyvivio.app.main.market.entity.Field;
import com.cyvivio.app.main.market.feature.entity.FpsSymbol;
import com.cyvivio.app.main.market.feature.fragment.FinancePickingStockListFragment;
import com.cyvivio.app.main.market.feature.presenter.FinancePickingStockPresenter;
import com.cyvivio.app.main.market.feature.presenter.IFinancePickingStockView;
import com.cyvivio.app.main.market.quotation.SimpleStock;
import com.cyvivio.app.main.market.quotation.entity.Symbol;
import com.cyvivio.app.main.optional.presenter.NewOptionalPresenter;
import com.cyvivio.app.main.web.bean.CommandBean;
import com.cyvivio.app.widget.dialog.DialogManager;
import com.cyvivio.common.ThemeUtil;
import com.cyvivio.common.event.WebBusEvent;
import com.cyvivio.common.listener.SimpleTextWatcher;
import com.velvono.util.CommonUtils;
import com.velvono.util.DateTimeUtils;
import com.velvono.util.UIUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONArray;

public class FinancePickingStockResultActivity extends AppBaseActivity implements IFinancePickingStockView {
    private static final String KEY_COMMAND = "command";
    private static final String KEY_CONTENT = "content";
    private static final String KEY_PARAMS = "params";
    private TextView mStrategyNameView;
    private TextView mStrategyUpdateTimeView;
    private TextView mConditionTitleView;
    private LinearLayout mConditionLayout;
    private FinancePickingStockPresenter mPresenter;
    private FinancePickingStockListFragment mListFragment;
    private View mRightLayout;
    private View mDivideView, mDivideView2;
    private View mLeftLayout;
    private TextView mRightItem2;
    private TextView mRightItem1;
    /**
     * Set by initContentData. updateCondition keeps reposting itself every 100 ms until this is
     * true, so the views exist before conditions are drawn.
     */
    private boolean isInitDone = false;
    private Handler mHandler;
    /**
     * conditionCount and stockCount are both kept because formatNumberTitle redraws the title with
     * both numbers, whichever one changed.
     */
    private int conditionCount;
    private int stockCount;
    /**
     * Held so onSaveStrategyNameReceived can close the dialog; the dialog stays open after Save
     * until a success reply arrives.
     */
    private AlertDialog mInputStrategyNameDialog;
    /**
     * Read in beforeContentView and passed to the presenter's name and description lookups to
     * choose which language variant they return.
     */
    private boolean isTW = true;

    /**
     * readBundle reads back KEY_PARAMS. FLAG_ACTIVITY_NEW_TASK lets callers pass a context that is
     * not an Activity.
     */
    public static void start(Context context, CommandBean bean) {
        Intent intent = new Intent(context, FinancePickingStockResultActivity.class);
        Bundle bundle = new Bundle();
        bundle.putString(KEY_COMMAND, bean.getCommand());
        bundle.putString(KEY_CONTENT, bean.getContent());
        bundle.putSerializable(KEY_PARAMS, bean.getParams());
        intent.putExtras(bundle);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    @Override
    protected int getContentLayoutResource() {
        return R.layout.activity_finance_picking_stock_result;
    }

    @Override
    protected void beforeContentView() {
        super.beforeContentView();
        isTW = ThemeUtil.isTW(this);
    }

    @Override
    protected void readBundle(Bundle bundle) {
        // initContentView calls mPresenter.getDesc, so it relies on the presenter and handler
        // having been created here first.
        mHandler = new Handler(Looper.getMainLooper());
        mPresenter = new FinancePickingStockPresenter(this);
        HashMap map = (HashMap) bundle.getSerializable(KEY_PARAMS);
        if(map != null) {
            runOnUiThread(() -> mPresenter.readParams(map));
        }
    }

    @Override
    protected void initContentView(View contentView) {
        mStrategyNameView = contentView.findViewById(R.id.finance_psr_strategy_name_id);
        mStrategyUpdateTimeView = contentView.findViewById(R.id.finance_psr_update_time_id);
        mConditionTitleView = contentView.findViewById(R.id.finance_psr_title_id);
        mConditionLayout = contentView.findViewById(R.id.finance_picking_stock_condition_layout_id);
        mLeftLayout = contentView.findViewById(R.id.finance_picking_stock_bottom_left_id);
        mRightLayout = contentView.findViewById(R.id.finance_picking_stock_bottom_right_id);
        mDivideView = contentView.findViewById(R.id.finance_picking_stock_bottom_hor_divide_id);
        mDivideView2 = contentView.findViewById(R.id.finance_picking_stock_bottom_hor_divide2_id);
        mRightItem1 = contentView.findViewById(R.id.finance_picking_stock_bottom_right_item_id);
        mRightItem2 = contentView.findViewById(R.id.finance_picking_stock_bottom_right_item2_id);

        setTitle(UIUtils.getString(this, R.string.finance_picking_stock_result));
        //设置描述说明
        String desc = mPresenter.getDesc(isTW);
        if(!TextUtils.isEmpty(desc)) {
            mRightTextView.setVisibility(View.VISIBLE);
            mRightTextView.setText(R.string.finance_picking_stock_desc_title);
            Drawable right = UIUtils.getDrawableByAttr(this, R.attr.app_question_iv);
            mRightTextView.setCompoundDrawablesWithIntrinsicBounds(null, null, right, null);
        }else if (mPresenter.isUser() && mPresenter.getStrategyId() != 0){
            //显示历史选股信号
            mRightTextView.setVisibility(View.VISIBLE);
            mRightTextView.setText(R.string.finance_history_stock_title);
            mRightTextView.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
        }
        contentView.findViewById(R.id.finance_picking_stock_bg_id).setBackgroundResource(
                ThemeUtil.isBlackTheme(this) ? R.drawable.bg_shape_fps_bg_black_mode
                        : R.drawable.bg_shape_fps_bg);

        // The right button does one of two things, depending on which child updateCondition or
        // notifySavingStrategySuccess left visible: ask for a strategy name, or add the listed
        // results to the optional list.
        mRightLayout.setOnClickListener(v -> {
            if(mRightItem1.getVisibility() == View.VISIBLE) {
                showCreateStrategyNameDialog();
            }else if(mRightItem2.getVisibility() == View.VISIBLE) {
                addOptionals();
            }
        });
        mLeftLayout.setOnClickListener(v -> modifyCondition());

        //default
        mStrategyNameView.setText("");
        mStrategyUpdateTimeView.setText("");
    }

    @Override
    protected void initContentData() {
        isInitDone = true;
    }

    @Override
    protected void onRightTextClicked() {
        // Dispatches on isUser rather than on which label initContentView set: users go to the
        // history for this strategy id, everyone else to the description page.
        if(mPresenter.isUser()) {
            HistoryStockCallOutActivity.Companion.start(this,
                    mPresenter.getName(isTW), mPresenter.getStrategyId());
        }else {
            DescriptionActivity.start(this, mPresenter.getName(isTW),
                    mPresenter.getDesc(isTW));
        }
    }

    @Override
    public void onFinishDataReceived(FinancePickingStockPresenter.FpsParams params) {
        // Skipped once the activity is finishing. Otherwise the work is posted to the main looper
        // after 100 ms, and the conditions are applied before the stock count so the title carries
        // both numbers.
        if(!isFinishing()) {
            mHandler.postDelayed(() -> {
                updateCondition(params);
                onStockNumberReceived(params.count);
            }, 100);
        }
    }

    private void updateCondition(FinancePickingStockPresenter.FpsParams params) {
        if(isInitDone) {
            int language = ThemeUtil.getLanguageForRequest(this);
            // A language of 0 selects condition; any other value selects tcondition.
            String condition = language == 0 ? params.condition : params.tcondition;
            // Both '+' and '<br />' separate conditions. For example, "A+B<br />C" becomes
            // ["A","B","C"], so conditionCount is 3 and three cards are drawn.
            String temp = condition.replace("+", "<br />");
            String[] arr = temp.split("<br />");
            List<Pair<String, String>> listCondition = new ArrayList<>(arr.length);
            conditionCount = arr.length;
            for (String s : arr) {
                // The first slot of each pair is left empty, because fillConditions reads only
                // second.
                listCondition.add(new Pair<>("", s));
            }
            formatNumberTitle();
            fillConditions(listCondition, params.isUser);

            //列表数据
            mListFragment = new FinancePickingStockListFragment();
            Bundle bundle = createBundleWithTitles(params);
            bundle.putParcelable("object", new Field(0, 1));
            mListFragment.setArguments(bundle);
            getSupportFragmentManager().beginTransaction()
                    .add(R.id.finance_picking_stock_list_container_id, mListFragment, "fps list")
                    .commitAllowingStateLoss();

            // The bottom bar is shown only for user strategies with a nonzero pageType; the branch
            // below then decides which right button appears.
            setVisibility(params.isUser && params.pageType != 0);

            String time = getPresenter().getUpdateTime();
            String name = getPresenter().getName(ThemeUtil.isTW(mActivity));
            showStrategyNameAndTime(name, time);

            //右侧底部
            if(!TextUtils.isEmpty(name) && !TextUtils.isEmpty(time)) {
                if(params.pageType == 0) {
                    mRightLayout.setVisibility(View.GONE);
                    mLeftLayout.setVisibility(View.GONE);
                    mDivideView.setVisibility(View.GONE);
                    mDivideView2.setVisibility(View.GONE);
                }else {
                    mRightItem1.setVisibility(View.INVISIBLE);
                    mRightItem2.setVisibility(View.VISIBLE);
                }
            }else {
                mRightItem1.setVisibility(View.VISIBLE);
                mRightItem2.setVisibility(View.INVISIBLE);
            }
        }else {
            // The views are not ready yet, so this retries in 100 ms and repeats until
            // initContentData sets isInitDone.
            mHandler.postDelayed(() -> updateCondition(params), 100);
        }
    }

    /**
     * Rebuilds the condition strip from scratch, turning each entry into a card 100 dp wide with a
     * 6 dp right margin. User conditions are parsed as HTML after newlines become <br />; other
     * conditions are shown as plain text.
     */
    private void fillConditions(List<Pair<String, String>> list, boolean isUser) {
        mConditionLayout.removeAllViews();
        for (Pair<String, String> pair : list) {
            TextView textView = (TextView) LayoutInflater.from(this).inflate(R.layout.item_finance_picking_stock_condition_item,
                    mConditionLayout, false);
            if(isUser) {
                textView.setText(UIUtils.fromHtml(pair.second.replace("\n", "<br />")));
            }else {
                textView.setText(pair.second);
            }
            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(UIUtils.dp2px(this, 100), LinearLayout.LayoutParams.MATCH_PARENT);
            layoutParams.rightMargin = UIUtils.dp2px(this, 6);
            mConditionLayout.addView(textView, layoutParams);
        }
    }

    private void showStrategyNameAndTime(String name, String time) {
        if(!TextUtils.isEmpty(name)) {
            mStrategyNameView.setText(name);
            mStrategyNameView.setVisibility(View.VISIBLE);
        }else {
            mStrategyNameView.setVisibility(View.GONE);
        }
        if(!TextUtils.isEmpty(time)) {
            // The stored time is reformatted from the full "yyyy-MM-dd HH:mm:ss" pattern to its
            // date part, then appended to the update label.
            mStrategyUpdateTimeView.setText(getString(R.string.finance_picking_stock_update_title)
                    + " " + DateTimeUtils.formatDate(time, "yyyy-MM-dd HH:mm:ss",
                    "yyyy-MM-dd"));
            mStrategyUpdateTimeView.setVisibility(View.VISIBLE);
        }else {
            mStrategyUpdateTimeView.setVisibility(View.GONE);
        }
    }

    @Override
    public void onStockNumberReceived(int count) {
        // This can run before updateCondition; in that case the title shows this count next to a
        // conditionCount of 0 until the conditions arrive.
        stockCount = count;
        formatNumberTitle();
    }

    @Override
    public void onSaveStrategyNameReceived(String name, int code, String message) {
        // Code 0 counts as success: the web side is told, and the name and time are shown. The
        // dialog is closed only on success while it is still open; in every other case the message
        // is toasted.
        if(code == 0) {
            notifySavingStrategySuccess(name);
        }
        if(code == 0 && mInputStrategyNameDialog != null) {
            mInputStrategyNameDialog.dismiss();
            mInputStrategyNameDialog = null;
        }else {
            toast(message);
        }
    }

    @Override
    public void onUpdateDataList(List<FpsSymbol> list, int code, String message) {
        // mListFragment stays null until updateCondition has run, so list results that arrive
        // earlier are dropped.
        if(mListFragment != null && !isFinishing()){
            // The rows are copied into a List<Symbol> because the fragment takes Symbol rows, and
            // a List<FpsSymbol> is not a List<Symbol> in Java generics.
            List<Symbol> data = new ArrayList<>(list.size());
            data.addAll(list);
            mListFragment.onUpdateDataList(data, code, message);
        }
    }

    @Override
    public void onUpdateEmptyList(String message) {
        if(mListFragment != null && !isFinishing()){
            mListFragment.onUpdateEmptyList(message);
        }
    }

    @Override
    public void onUpdateError(int code, String message) {
        if(mListFragment != null && !isFinishing()) {
            mListFragment.onUpdateError(code, message);
        }
    }

    @Override
    public FinancePickingStockPresenter getPresenter() {
        return mPresenter;
    }

    /**
     * Posted via runOnUiThread so any caller can use it. The tips string gets two colored numbers
     * in order: with 3 conditions and 25 stocks, each number is wrapped in a font tag using the
     * theme color, and the result is parsed as HTML.
     */
    private void formatNumberTitle() {
        runOnUiThread(() -> {
            String source = getString(R.string.finance_picking_stock_result_tips);
            String colorHex = UIUtils.toStringColor(UIUtils.getColorByAttr(mActivity,
                    R.attr.finance_picking_stock_condition_number));
            String temp = String.format(source,
                    "<font color='" + colorHex + "'>" + conditionCount + "</font>",
                    "<font color='" + colorHex + "'>" + stockCount + "</font>");
            mConditionTitleView.setText(UIUtils.fromHtml(temp));
        });
    }

    private void setVisibility(boolean show) {
        int visible = show ? View.VISIBLE : View.GONE;
        mLeftLayout.setVisibility(visible);
        mRightLayout.setVisibility(visible);
        mDivideView.setVisibility(visible);
        mDivideView2.setVisibility(visible);
    }

    private Bundle createBundleWithTitles(FinancePickingStockPresenter.FpsParams params) {
        // Default columns from resources come first, followed by the strategy's own titles in the
        // request language. For example, 2 defaults plus 3 strategy titles give 5 entries under
        // "list_titles".
        String[] defaultTitles = UIUtils.getStringArray(getResources(), R.array.fps_default_cols);
        int language = ThemeUtil.getLanguageForRequest(this);
        List<String> tempList = params.getTitles(language);
        ArrayList<String> arrayList = new ArrayList<>(defaultTitles.length + tempList.size());
        Collections.addAll(arrayList, defaultTitles);
        arrayList.addAll(tempList);
        Bundle bundle = new Bundle();
        bundle.putStringArrayList("list_titles", arrayList);
        return bundle;
    }

    private void showCreateStrategyNameDialog() {
        String title = getString(R.string.finance_picking_stock_input_name);
        String hint = getString(R.string.finance_picking_stock_input_hint);
        String cancel = getString(R.string.btn_cancel);
        String save = getString(R.string.btn_save);
        Pair<EditText, AlertDialog> pair = DialogManager.showInputDialog(mActivity,
                title, hint, "", cancel, save, false, 10, (content, closeStatus, cacheObject) -> {
                    if(closeStatus == DialogInterface.BUTTON_POSITIVE) {
                        doRequestSavingStrategyName(content);
                    }else {
                        if(mInputStrategyNameDialog != null) {
                            mInputStrategyNameDialog.dismiss();
                            mInputStrategyNameDialog = null;
                        }
                    }
        });
        mInputStrategyNameDialog = pair.second;
        EditText et = pair.first;
        // Each setText re-enters afterTextChanged, so longer or pasted input is cut by one
        // character per pass until 10 remain. A hint toast is shown on each cut, and the cursor is
        // moved to the end.
        et.addTextChangedListener(new SimpleTextWatcher() {
            @Override
            public void afterTextChanged(Editable s) {
                String input = s.toString();
                if(input.length() > 10) {
                    et.setText(input.substring(0, input.length() - 1));
                    et.setSelection(et.getText().length());
                    CommonUtils.toastFitCenter(mActivity, R.string.finance_picking_stock_input_hint);
                }
            }
        });
    }

    private void doRequestSavingStrategyName(String name) {
        // Sends the name together with the presenter's current request items.
        JSONArray array = getPresenter().getRequestItems();
        getPresenter().saveStrategyName(this, name, array);
    }

    private void addOptionals() {
        // Does nothing until the list fragment exists and has rows. The market and code of every
        // row in the right adapter go to the default optional group, and the completion callback
        // does nothing.
        if(mListFragment != null && mListFragment.getCount() > 0){
            List<Symbol> symbols = mListFragment.getRightAdapter().getList();
            List<SimpleStock> stocks = new ArrayList<>(symbols.size());
            for (Symbol symbol : symbols) {
                stocks.add(new SimpleStock(symbol.market, symbol.code));
            }
            int groupId = NewOptionalPresenter.Companion.getHelper().findDefaultGroupId();
            NewOptionalPresenter.Companion.getHelper().addOptionalDialog(this, stocks, groupId,
                    (code, message) -> {

            });
        }
    }

    private void modifyCondition() {
        // Sends the presenter's condition data back to the web page as a type-0 WebBusEvent, then
        // closes this screen.
        WebBusEvent event = new WebBusEvent(0, mPresenter.getConditionBackToH5());
        EventBus.getDefault().post(event);
        finish();
    }

    private void notifySavingStrategySuccess(String name) {
        // A type-1 event with an empty payload tells the web side about the save. The UI update
        // then runs on the main thread, showing the new name with the current local time and
        // switching the right button to add-to-optional.
        WebBusEvent event = new WebBusEvent(1, "");
        EventBus.getDefault().post(event);
        runOnUiThread(() -> {
            mRightItem2.setVisibility(View.VISIBLE);
            mRightItem1.setVisibility(View.INVISIBLE);
            showStrategyNameAndTime(name, DateTimeUtils.getLocalTime());
        });
    }
}
