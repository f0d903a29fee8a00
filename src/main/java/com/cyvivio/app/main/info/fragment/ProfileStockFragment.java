/*
 * Lists profile fields for a Hong Kong stock as title/value rows in a layout. The code from the
 * arguments gets ".HK" appended, and ProfileModel is asked for the list in the language from
 * ThemeUtil, with this fragment as the callback. A request is made in initData, each time the
 * fragment becomes visible to the user, and on a tap while the layout is empty. Each callback
 * posts to the handler and rebuilds the layout from scratch: one row per field, or a single shared
 * text view with a no-data or failure message.
 */
package com.cyvivio.app.main.info.fragment;

import android.os.Bundle;
import android.text.Html;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.cyvivio.R;
import com.cyvivio.app.base.BaseFragment;
import com.cyvivio.app.main.info.bean.ProfileBean;
import com.cyvivio.app.main.info.model.ProfileModel;
import com.cyvivio.common.BUtils;
import com.cyvivio.common.ThemeUtil;
import com.velvono.common.IUpdatable;

import java.util.List;

public class ProfileStockFragment extends BaseFragment implements IUpdatable<ProfileBean> {
    public static final String CODE_KEY = "code";
    private View view;
    private String code;
    private LinearLayout layout;
    private TextView emptyView;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // The root view is reused instead of inflated again. An existing view is first detached
        // from its old parent, so it can be returned to the new container.
        if (view != null) {
            ViewGroup parent = (ViewGroup) view.getParent();
            if (parent != null)
                parent.removeView(view);
        } else {
            view = super.onCreateView(inflater, container, savedInstanceState);
        }
        return view;
    }

    @Override
    protected int getLayoutResource() {
        return R.layout.fragment_profile;
    }

    @Override
    protected void initLayout(View view) {
        layout = view.findViewById(R.id.layout);
        // A tap retries only when the layout has no children. After an empty or error result the
        // message view is a child, so a tap then does nothing.
        layout.setOnClickListener(v -> {
            if (layout.getChildCount() == 0)
                requestProfileList();
        });
        // One message view is created here and reused by both the empty and the error callbacks.
        emptyView = createTextView();
    }

    @Override
    protected void initData() {
        requestProfileList();
    }

    private void requestProfileList() {
        ProfileModel mModel = new ProfileModel();
        mModel.requestProfileList(code, getLanguage(), this);
    }

    private String getLanguage() {
        return ThemeUtil.getLanguageForParams(getContext());
    }

    @Override
    public void setArguments(Bundle args) {
        super.setArguments(args);
        if (args != null) {
            code = args.getString(CODE_KEY);
            // For example, code "00700" becomes "00700.HK" before it is sent to the model.
            code = code + ".HK";
        }
    }

    private TextView createTextView() {
        TextView textView = new TextView(getContext());
        textView.setTextColor(BUtils.getColorByAttr(getContext(), R.attr.quote_list_loading));
        textView.setTextSize(18.0F);
        textView.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL);
        textView.setText(R.string.no_data);
        textView.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                BUtils.dp2px(150)));
        return textView;
    }

    private void addItem(String key, String value) {
        View item = LayoutInflater.from(getContext()).inflate(R.layout.item_profile, layout, false);
        TextView title = item.findViewById(R.id.tv_title);
        TextView values = item.findViewById(R.id.tv_content);
        View div = item.findViewById(R.id.divide_id);
        title.setText(key);
        // A null or empty value shows "-". Any other value is parsed as HTML, so markup in it is
        // rendered rather than shown as text.
        values.setText(TextUtils.isEmpty(value) ? "-" : Html.fromHtml(value));
        title.setTextColor(BUtils.getColorByAttr(getContext(), R.attr.market_stock_detail_info_hk_p_title));
        values.setTextColor(BUtils.getColorByAttr(getContext(), R.attr.market_stock_detail_info_hk_p_value));
        div.setBackgroundColor(BUtils.getColorByAttr(getContext(), R.attr.market_stock_detail_info_hk_p_divide));
        layout.addView(item);
    }

    public static ProfileStockFragment createFragment(String code) {
        ProfileStockFragment fragment = new ProfileStockFragment();
        Bundle args = new Bundle();
        args.putString(CODE_KEY, code);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // Reloads every time the page becomes visible. While isInitDone is false the request is
        // delayed 500 ms on the handler; otherwise it runs at once.
        if (isVisibleToUser) {
            if (!isInitDone) {
                getHandler().postDelayed(() -> {
                    requestProfileList();

                }, 500);
            } else {
                requestProfileList();
            }
        }
    }

    @Override
    public void onUpdateDataList(List<ProfileBean> list, int totalPage, String url) {
        getHandler().post(() -> {
            // Old rows are removed first, so repeated requests replace the rows instead of adding
            // to them. An empty list here leaves the layout blank.
            layout.removeAllViews();
            for (ProfileBean bean : list)
                addItem(bean.key, bean.value);
        });
    }

    @Override
    public void onUpdateEmptyList(String message) {
        getHandler().post(() -> {
            emptyView.setText(R.string.no_data);
            layout.removeAllViews();
            layout.addView(emptyView);
        });
    }

    @Override
    public void onUpdateError(int errorCode, String message) {
        getHandler().post(() -> {
            // The error case reuses the empty view with failure text. The text must be set each
            // time because the same view may still hold the no-data message, and the reverse holds
            // for the empty case.
            emptyView.setText(R.string.loading_fail_in_child);
            layout.removeAllViews();
            layout.addView(emptyView);
        });
    }
}
