/*
 * Shows the account page: name, mobile, avatar, package title, end date, level marks, a
 * warning-count badge, a message hint dot, and rows that open other screens. initLayout binds the
 * views and click listeners. initData then creates the WarningPresenter, registers with EventBus
 * and draws the user data. The user data is redrawn from AccountUtil on resume while shown, when
 * the fragment becomes visible, and on MessageEvent types 2 and 3. Warning queries run only when
 * SubscribeUtils.isLevel2 is true, and their results return through the IWarning.IQuery callbacks;
 * guests see placeholder text and the default icon.
 */
package com.cyvivio.app.main.user.fragment;

import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.cyvivio.R;
import com.cyvivio.app.base.APIConfig;
import com.cyvivio.app.base.BaseFragment;
import com.cyvivio.app.main.market.quotation.entity.WarningBean;
import com.cyvivio.app.main.market.warning.activity.WarningQueryActivity;
import com.cyvivio.app.main.market.warning.presenter.IWarning;
import com.cyvivio.app.main.market.warning.presenter.WarningPresenter;
import com.cyvivio.app.main.user.activity.LoginActivity;
import com.cyvivio.app.main.user.activity.UserInfoActivity;
import com.cyvivio.app.main.user.bean.UserInfoBean;
import com.cyvivio.app.main.userset.activity.SetActivity;
import com.cyvivio.app.main.web.activity.InvestNoteWebActivity;
import com.cyvivio.app.main.web.activity.LiveClassWebActivity;
import com.cyvivio.app.main.web.activity.WebActivity;
import com.cyvivio.common.AccountUtil;
import com.cyvivio.common.AppUtil;
import com.cyvivio.common.BUtils;
import com.cyvivio.common.Constant;
import com.cyvivio.common.SubscribeUtils;
import com.cyvivio.common.event.MessageEvent;
import com.velvono.util.ImageUtils;
import com.velvono.util.LogUtils;
import com.velvono.util.PreferencesUtils;
import com.velvono.util.UIUtils;

import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * 我的界面
 */
public class UserFragment extends BaseFragment implements IWarning.IQuery {

    private View layoutUserInfo;
    private View layoutWarning;
    private TextView tvName;
    private TextView tvAccount;
    private View layoutInvestNote;
    private ImageView ivIcon;
    private View layoutFeedback;
    private View layoutMessage;
    private TextView tvWarnCount;
    private View iv_set;
    private View ivSetLayout;
    /**
     * Cached user data; setUserInfo swaps it only when isChanged reports a difference, so a null
     * read keeps the old values on screen.
     */
    private UserInfoBean userInfoBean;
    private TextView tvMessageHint;
    private View layoutCustomerService;
    /**
     * Last non-null drawable the image loader delivered; it is shown right after a load starts and
     * reused when a later load delivers null.
     */
    private Drawable mIconDownloaded;
    private View layoutVideoSchool;
    private TextView mPrivilegeView;
    private TextView mPrivilegeTitleView;
    private ImageView ivPrivilegeView1;
    private ImageView ivPrivilegeView2;
    private ImageView ivPrivilegeView3;

    /**
     * Created in initData; onResume and onMessageEvent type 2 call query on it, and results come
     * back through notifyDataSetChanged or onQueryError.
     */
    private WarningPresenter mWarnPresenter;

    @Override
    protected int getLayoutResource() {
        return R.layout.fragment_user;
    }

    @Override
    protected void initLayout(View view) {
        layoutUserInfo = view.findViewById(R.id.user_layout_id);
        layoutCustomerService = view.findViewById(dz.astock.huiyang.R.id.layout_customer_service);

        iv_set = view.findViewById(R.id.iv_set);
        ivSetLayout = view.findViewById(R.id.iv_set_layout);

        layoutWarning = view.findViewById(R.id.layout_warning);
        layoutFeedback = view.findViewById(dz.astock.huiyang.R.id.layout_feedback);
        layoutInvestNote = view.findViewById(R.id.layout_invest_note);

        TextView tvCustomerServiceInfo = view.findViewById(dz.astock.huiyang.R.id.tv_customer_service_info);

        tvName = view.findViewById(R.id.tv_name);
        tvAccount = view.findViewById(R.id.tv_account);
        ivIcon = view.findViewById(R.id.iv_icon);

        layoutMessage = view.findViewById(dz.astock.huiyang.R.id.layout_message);

        mPrivilegeView = view.findViewById(R.id.tv_privilege_info);
        mPrivilegeTitleView = view.findViewById(R.id.tv_privilege_title);
        tvWarnCount = view.findViewById(R.id.tv_warn_count);
        tvMessageHint = view.findViewById(dz.astock.huiyang.R.id.tv_message_hint);

        layoutVideoSchool = view.findViewById(R.id.layout_video_school);

        ivPrivilegeView1 = view.findViewById(R.id.tv_privilege_mark1);
        ivPrivilegeView2 = view.findViewById(R.id.tv_privilege_mark2);
        ivPrivilegeView3 = view.findViewById(R.id.tv_privilege_mark3);

        tvCustomerServiceInfo.setText(APIConfig.getCustomerServiceTel());
        // The mobile stays masked until setUserInfo fills it for a logged-in user with stored
        // data.
        tvAccount.setText("****");
        setClickListener();

        // 初始化红点
        if (PreferencesUtils.getBoolean(getActivity(), "new_msg", Constant.getSPKeyHasNewMsg())) {
            // 200 is the only type value showMessageRedPoint acts on.
            showMessageRedPoint(200);
        }
    }

    @Override
    protected void initData() {
        mWarnPresenter = new WarningPresenter(getActivity());

        // Registered here and unregistered in onDestroy, so onMessageEvent receives events from
        // initData until the fragment is destroyed.
        EventBus.getDefault().register(this);
        initUserInfoBean();
        setUserInfo();
        mWarnPresenter.setIQueryListener(this);
    }

    /**
     * Guests keep a null bean; setUserInfo then takes the guest branch and never reads it.
     */
    private void initUserInfoBean() {
        if (!isGuest()) {
            userInfoBean = AccountUtil.getUserInfo(getContext());
        }
    }

    /**
     * Redraws the header from guest defaults or the stored UserInfoBean; called from initData,
     * onResume, onFragmentShown and onMessageEvent.
     */
    private void setUserInfo() {
        if (isGuest()) {
            tvName.setText(R.string.app_name);
            tvAccount.setText("****");
            // The guest header takes its description colour and default icon from theme
            // attributes, so both follow the active theme.
            tvAccount.setTextColor(BUtils.getColorByAttr(getContext(), R.attr.user_login_description));
            ivIcon.setImageDrawable(UIUtils.getDrawableByAttr(getContext(), R.attr.user_default_icon));

            // Clears the package texts and hides the warning badge so a previous user's values do
            // not stay visible.
            mPrivilegeView.setText("");
            mPrivilegeTitleView.setText("");
            tvWarnCount.setVisibility(View.GONE);
        } else {
            // Re-reads the stored user on every call; for example, a new nickname or picture makes
            // isChanged true and the fresh bean is used.
            UserInfoBean userInfo = AccountUtil.getUserInfo(getContext());
            if (isChanged(userInfoBean, userInfo)) {
                userInfoBean = userInfo;
            }
            // Still null when nothing has been stored yet; the header then keeps whatever it
            // showed before.
            if (userInfoBean != null) {
                tvName.setText(userInfoBean.getNickName());
                tvAccount.setText(userInfoBean.getMobile());

                // An empty picture URL shows the default icon without starting a load.
                if (!TextUtils.isEmpty(userInfoBean.getPic())) {
                    // The callback returns true on each path where it has set ivIcon itself, and
                    // false only when a non-null icon arrives while logged in.
                    ImageUtils.displayImage(getContext(), userInfoBean.getPic(), ivIcon, icon -> {
                        if (icon != null) {
                            mIconDownloaded = icon;
                        }
                        // A load that ends after logout shows the default icon even when a picture
                        // arrived.
                        if (!AccountUtil.isLogin(getContext())) {
                            ivIcon.setImageDrawable(UIUtils.getDrawableByAttr(getContext(), R.attr.user_default_icon));
                            return true;
                        }
                        // A null icon falls back to the earlier downloaded drawable, unwrapping a
                        // BitmapDrawable to its bitmap.
                        if (icon == null && mIconDownloaded != null) {
                            if (mIconDownloaded instanceof BitmapDrawable) {
                                ivIcon.setImageBitmap(((BitmapDrawable) mIconDownloaded).getBitmap());
                                LogUtils.DEBUG.d("UserFragment1", "ivIcon 设置新的模板");
                            } else {
                                ivIcon.setImageDrawable(mIconDownloaded);
                            }
                            return true;
                        }
                        if (icon == null) {
                            ivIcon.setImageDrawable(UIUtils.getDrawableByAttr(getContext(), R.attr.user_default_icon));
                            return true;
                        }

                        return false;
                    });
                    // Runs right after the load is started, so the view shows the cached drawable,
                    // or the default icon when none is cached; the callback may set it again.
                    if (mIconDownloaded != null && mIconDownloaded instanceof BitmapDrawable) {
                        ivIcon.setImageBitmap(((BitmapDrawable) mIconDownloaded).getBitmap());
                    } else {
                        ivIcon.setImageDrawable(mIconDownloaded == null ? UIUtils.getDrawableByAttr(getContext(), R.attr.user_default_icon) : mIconDownloaded);
                    }
                } else {
                    ivIcon.setImageDrawable(UIUtils.getDrawableByAttr(getContext(), R.attr.user_default_icon));
                }

                // A null or empty end date becomes "", so the date view is hidden instead of
                // showing blank text.
                String expireDate = "";
                String endDate = userInfoBean.getEndDate();
                if (!TextUtils.isEmpty(endDate)) {
                    expireDate = endDate;
                }
                mPrivilegeTitleView.setText(userInfoBean.getPackageName());
                mPrivilegeView.setText(expireDate);
                mPrivilegeView.setVisibility(TextUtils.isEmpty(expireDate) ? View.GONE : View.VISIBLE);
                setPrivilegeIcons(userInfoBean);
            }
        }
    }

    /**
     * Lights as many marks as the level, 1 to 3; any other level greys all three. Levels 1 and 2
     * grey the remaining marks.
     */
    private void setPrivilegeIcons(UserInfoBean userInfoBean) {
        switch (userInfoBean.getLevel()) {
            case 1:
                ivPrivilegeView1.setImageResource(R.mipmap.icon_privilege_mark);
                ivPrivilegeView2.setImageResource(R.mipmap.icon_privilege_mark_gray);
                ivPrivilegeView3.setImageResource(R.mipmap.icon_privilege_mark_gray);
                break;
            case 2:
                ivPrivilegeView1.setImageResource(R.mipmap.icon_privilege_mark);
                ivPrivilegeView2.setImageResource(R.mipmap.icon_privilege_mark);
                ivPrivilegeView3.setImageResource(R.mipmap.icon_privilege_mark_gray);
                break;
            case 3:
                ivPrivilegeView1.setImageResource(R.mipmap.icon_privilege_mark);
                ivPrivilegeView2.setImageResource(R.mipmap.icon_privilege_mark);
                ivPrivilegeView3.setImageResource(R.mipmap.icon_privilege_mark);
                break;
            default:
                ivPrivilegeView1.setImageResource(R.mipmap.icon_privilege_mark_gray);
                ivPrivilegeView2.setImageResource(R.mipmap.icon_privilege_mark_gray);
                ivPrivilegeView3.setImageResource(R.mipmap.icon_privilege_mark_gray);

        }
    }


    /**
     * Compares the cached bean (userInfo) with a fresh read (info) by customer id, picture,
     * nickname and mobile only. A null fresh read counts as unchanged and a null cache counts as
     * changed; for example, a null cache and a present fresh bean give true, so setUserInfo adopts
     * the fresh bean.
     */
    private boolean isChanged(UserInfoBean userInfo, UserInfoBean info) {
        if (info == null) {
            return false;
        }
        if (userInfo == null) {
            return true;
        }
        return info.getCustomerId() != userInfo.getCustomerId()
                || !TextUtils.equals(userInfo.getPic(), info.getPic())
                || !TextUtils.equals(userInfo.getNickName(), info.getNickName())
                || !TextUtils.equals(userInfo.getMobile(), info.getMobile());
    }

    /**
     * Guest state is read from AccountUtil on every call, not taken from the cached bean.
     */
    boolean isGuest() {
        return AccountUtil.isGuest(getContext());
    }


    /**
     * Wires each entry row; the user header and message rows send a logged-out user to
     * LoginActivity instead.
     */
    private void setClickListener() {
        // 用户信息或登录
        layoutUserInfo.setOnClickListener(view -> {
            if (AccountUtil.isLogin(getContext())) {
                UserInfoActivity.startActivity(getContext());
            } else {
                LoginActivity.startActivity(getContext());
            }
        });

        // 客服电话
        layoutCustomerService.setOnClickListener(view -> {
            // Skips the call when mActivity is null.
            if (mActivity != null) {
                AppUtil.callCustomerServiceTel(mActivity);
            }
        });

        // 设置
        iv_set.setOnClickListener(view -> {
            SetActivity.startActivity(getContext());
        });

        // The settings icon and its surrounding layout both open SetActivity.
        ivSetLayout.setOnClickListener(view -> {
            SetActivity.startActivity(getContext());
        });

        // 预警
        layoutWarning.setOnClickListener(view -> {
            WarningQueryActivity.start(getContext(), "user");
        });

        // 反馈
        layoutFeedback.setOnClickListener((view) -> {
            // Feedback opens without a login check; its URL is the H5 server URL with the page
            // path appended.
            String h5ServerUrl = AccountUtil.getH5ServerUrl(mActivity);
            String feekBackUrl = h5ServerUrl + "/feedback.html";
            WebActivity.startWebActivity(getContext(), feekBackUrl, R.string.user_fragment_tv_feedback);
        });
        // 消息中心
        layoutMessage.setOnClickListener(view -> {
            if (AccountUtil.isLogin(getContext())) {
                String h5ServerUrl = AccountUtil.getH5ServerUrl(mActivity);
                String messageUrl = h5ServerUrl + "/message-center.html";
                WebActivity.startWebActivity(getContext(), messageUrl, R.string.news_home_center_title);
                // Opening the message center also clears the hint dot and broadcasts the clear
                // action.
                clearMessageRedPoint();
            } else {
                LoginActivity.startActivity(getContext());
            }
        });
        // 投资便签
        layoutInvestNote.setOnClickListener(v -> {
            // A permission value of 0 shows the subscribe dialog, passing mMyRootView, instead of
            // opening the notes page.
            if (SubscribeUtils.getFunPermission(mActivity, "tzbj") == 0) {
                SubscribeUtils.showSubscribeDialog(mActivity, mMyRootView);
            } else {
                String h5ZXBPName = AccountUtil.getH5AdServerUrl(getContext(), "/invest-notes.html");
                InvestNoteWebActivity.Companion.startInvestNoteWebActivity(getContext(), h5ZXBPName);
            }
        });

        // 视频学堂
        layoutVideoSchool.setOnClickListener(v -> {
            String recordUrl = AccountUtil.getH5ServerCompleteUrl(getContext(), "/record-list.html");
            // Nothing opens when no complete URL comes back.
            if (!TextUtils.isEmpty(recordUrl)) {
                String title = UIUtils.getString(getContext(), R.string.user_fragment_tv_video_school);
                LiveClassWebActivity.startLiveClassWebActivity(getContext(), recordUrl, title, false);
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
        // The warning count is refreshed only for level-2 subscribers; otherwise no query is sent.
        if (SubscribeUtils.isLevel2(mActivity)) {
            mWarnPresenter.query();
        }
        // Skips the redraw while the fragment is hidden; onFragmentShown redraws it once it
        // becomes visible.
        if (isFragmentShown) {
            setUserInfo();
        }
    }

    @Override
    protected void onFragmentShown(boolean isVisible) {
        // Only becoming visible triggers a redraw; being hidden does nothing.
        if (isVisible) {
            setUserInfo();
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(MessageEvent event) {
        // Type 2 redraws the user, re-queries warnings for level-2 users and resets the message
        // dot; type 3 only redraws the user; other types are ignored.
        if (event.getType() == 2) {
            // Assigning directly, unlike the isChanged check in setUserInfo, also replaces the
            // cache with null when the read returns null.
            userInfoBean = AccountUtil.getUserInfo(getContext());
            setUserInfo();

            if (SubscribeUtils.isLevel2(mActivity)) {
                mWarnPresenter.query();
            }
            if (AccountUtil.isGuest(mActivity)) {
                clearMessageRedPoint();
            } else {
                // Checks two preference keys in order: the first set flag picks the type passed,
                // and when neither is set the dot is cleared.
                if (PreferencesUtils.getBoolean(getActivity(), "new_msg", Constant.getSPKeyHasNewMsg())) {
                    showMessageRedPoint(200);
                } else if (PreferencesUtils.getBoolean(getActivity(), "new_msg", Constant.getSPKeyHasFiwNewMsg())) {
                    showMessageRedPoint(1000);
                } else {
                    clearMessageRedPoint();
                }
            }
        } else if (event.getType() == 3) {
            userInfoBean = AccountUtil.getUserInfo(getContext());
            setUserInfo();
        }
    }

    /**
     * Only type 200 makes the hint visible; any other type, such as 1000, or a null view leaves it
     * as it is.
     */
    public void showMessageRedPoint(int type) {
        if (type == 200 && tvMessageHint != null) {
            tvMessageHint.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Hides the hint when the view exists and always sends the local broadcast, even before
     * initLayout has bound tvMessageHint.
     */
    public void clearMessageRedPoint() {
        if (tvMessageHint != null) {
            tvMessageHint.setVisibility(View.GONE);
        }
        AppUtil.sendLocalBroadcast(getContext(), "action.clear_msg_push_red_point");
    }

    @Override
    public void onDestroy() {
        // Pairs with the registration in initData so the bus holds no reference to the destroyed
        // fragment.
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }


    @Override
    public void notifyDataSetChanged(List<WarningBean> list) {
        // Posts to the fragment's handler so the badge changes on that handler's thread, whatever
        // thread the presenter calls back on.
        getHandler().post(() -> {
            if (SubscribeUtils.isLevel2(mActivity)) {
                // Entries flagged isSection are skipped; for example, 120 entries with 5 sections
                // count 115, shown as "99+".
                int count = 0;
                for (WarningBean warning : list) {
                    if (!warning.isSection) {
                        count++;
                    }
                }
                tvWarnCount.setVisibility(View.VISIBLE);
                tvWarnCount.setText(count > 99 ? "99+" : String.valueOf(count));
            } else {
                tvWarnCount.setVisibility(View.GONE);
            }
        });
    }

    @Override
    public void onQueryError(int resultCode, String msg) {
        // A query error shows 0 for level-2 users instead of hiding the badge; for others the
        // badge is hidden.
        getHandler().post(() -> {
            if (SubscribeUtils.isLevel2(mActivity)) {
                tvWarnCount.setVisibility(View.VISIBLE);
                tvWarnCount.setText("0");
            } else {
                tvWarnCount.setVisibility(View.GONE);
            }
        });
    }
}
