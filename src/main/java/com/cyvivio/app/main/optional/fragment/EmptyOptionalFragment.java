/*
 * Shows the placeholder for an empty watch list. initLayout finds the hint text and the content
 * layout, then fills them through checkViewWithoutAfs: it sets the hint text, the padding and a
 * tap handler. A tap sends guests to login and signed-in users to search, with the group id taken
 * from the parent fragment. hasOptionalInList clears a first-adding flag in the state preference,
 * saves it, then reapplies the view. hasEmptyOptional reapplies it through checkView, and both
 * updates are queued with post.
 */
package com.cyvivio.app.main.optional.fragment;

import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cyvivio.R;
import com.cyvivio.app.base.BaseFragment;
import com.cyvivio.app.main.optional.presenter.OptionalContract;
import com.cyvivio.app.main.preference.Preferences;
import com.cyvivio.app.main.preference.StatePreference;
import com.cyvivio.app.main.search.activity.SearchActivity;
import com.cyvivio.app.main.user.activity.LoginActivity;
import com.cyvivio.common.AccountUtil;
import com.velvono.util.UIUtils;

public class EmptyOptionalFragment extends BaseFragment {

    private RelativeLayout layout;
    private TextView descView1;

    @Override
    protected void initLayout(View view) {
        descView1 = (TextView) view.findViewById(R.id.optional_addition_desc_id);
        layout = (RelativeLayout) view.findViewById(R.id.optional_empty_content_layout_id);
        checkViewWithoutAfs();
    }

    private void checkView() {

        // The 15dp sides and 80dp top are converted to pixels, so the spacing scales with screen
        // density.
        int padding = UIUtils.dp2px(getContext(), 15);
        int top = UIUtils.dp2px(getContext(), 80);

        descView1.setText(R.string.optional_try_adding);

        descView1.setVisibility(View.VISIBLE);

        layout.setPadding(padding, top, padding, padding);
        layout.setOnClickListener(view -> add());
    }

    private void checkViewWithoutAfs(){

        int padding = UIUtils.dp2px(getContext(), 15);
        int top = UIUtils.dp2px(getContext(), 80);

        descView1.setText(R.string.optional_try_adding);

        descView1.setVisibility(View.VISIBLE);

        layout.setPadding(padding, top, padding, padding);
        layout.setOnClickListener(view -> add());
    }

    private void add() {
        // Guests go to login. Only signed-in users reach search, carrying the current group id.
        if (AccountUtil.isGuest(mActivity)) {
            LoginActivity.startActivity(mActivity);
        } else {
            int groupId = getGroupId();
            SearchActivity.startFromOptional(mActivity, groupId);
        }
    }

    public void hasOptionalInList(){
        StatePreference preference = Preferences.get().getStatePreference();
        preference.setFirstAddingFiveAfs(false);
        // The cleared flag is written to storage before the view is refreshed.
        preference.write(getContext());
        post(this::checkViewWithoutAfs);
    }

    public void hasEmptyOptional() {
        post(this::checkView);
    }

    private int getGroupId() {
        // The group id falls back to 0 when the parent does not implement the callback, including
        // when there is no parent.
        if (getParentFragment() instanceof OptionalContract.IGetGroupIdCallback) {
            return ((OptionalContract.IGetGroupIdCallback) getParentFragment()).getGroupId();
        }
        return 0;
    }

    @Override
    protected int getLayoutResource() {
        return R.layout.fragment_optional_empty;
    }

    @Override
    protected void initData() {

    }
}
