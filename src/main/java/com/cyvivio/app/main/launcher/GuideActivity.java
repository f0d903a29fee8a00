/*
 * Shows a fixed set of full-screen guide images as ViewPager pages, one GuideFragment each, with a
 * dot indicator that follows the selected page. The image set is chosen by comparing two
 * screen-ratio values. The user leaves either by repeatedly dragging past the last page or through
 * nextStep. Both routes end in startLogin, which opens the login screen, stores the first-running
 * flag as false and finishes this activity. The back key is swallowed.
 */
package com.cyvivio.app.main.launcher;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.Pair;
import android.view.KeyEvent;
import android.view.View;

import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.cyvivio.R;
import com.cyvivio.app.base.BaseActivity;
import com.cyvivio.app.main.market.adapter.MarketAdapter;
import com.cyvivio.app.main.launcher.fragment.GuideFragment;
import com.cyvivio.app.main.user.activity.LoginActivity;
import com.cyvivio.app.widget.CirclePagerGuideView;
import com.cyvivio.common.AccountUtil;
import com.cyvivio.common.listener.Callback;
import com.velvono.util.LogUtils;
import com.velvono.util.UIUtils;

import java.util.ArrayList;
import java.util.List;

public class GuideActivity extends BaseActivity implements Callback {
    private ViewPager viewPager;
    private final List<Fragment> fragments = new ArrayList<>();
    private CirclePagerGuideView pagerGuideView;
    // 尝试触发滑动到最后位置的次数
    private int touchLastPositionCount = 0;
    /**
     * touchLastPositionCount counts onPageScrolled callbacks made while the last page is the
     * leftmost visible one. Because ViewPager fires onPageScrolled many times during one drag, the
     * counter tracks scroll callbacks rather than separate gestures.
     */
    private static final int MIN_TOUCH_LAST_POSITION_COUNT = 3;

    /**
     * FLAG_ACTIVITY_NEW_TASK lets the caller pass a Context that is not an activity.
     */
    public static void startActivity(Context context){
        Intent intent = new Intent(context, GuideActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }



    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    protected int getLayoutResource() {
        return R.layout.activity_guide;
    }

    @Override
    protected void initView() {
        viewPager = findViewById(R.id.vp);
        pagerGuideView = findViewById(R.id.guide_pager_guide_id);
        pagerGuideView.setVisibility(View.INVISIBLE);
    }

    @Override
    protected void initData() {
        int[] images = getImages();
        int length = images.length;
        for (int i = 0; i < length; i++) {
            // Each page receives its image, its own index and the total page count.
            fragments.add(GuideFragment.getInstance(images[i], i, length));
        }
        pagerGuideView.fill(length, 0);
        viewPager.setCurrentItem(0);
        // An offscreen limit equal to the page count keeps every guide fragment alive instead of
        // recreating fragments while the user swipes.
        viewPager.setOffscreenPageLimit(length);
        viewPager.setAdapter(new MarketAdapter(getSupportFragmentManager(), fragments));
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int i, float v, int i1) {
                // With five images, only position 4 increments the counter; any scroll reported at
                // position 3 or lower resets it to 0, so the pushes past the end must come without
                // scrolling back.
                if (i == length - 1){
                    touchLastPositionCount++;
                }else {
                    touchLastPositionCount = 0;
                }
            }

            @Override
            public void onPageScrollStateChanged(int i) {
                // 如果尝试触发向前滑动到最后位置的次数达到3次，那么认为可以触发下一步操作了。
                if (i == ViewPager.SCROLL_STATE_IDLE && touchLastPositionCount >= MIN_TOUCH_LAST_POSITION_COUNT){
                    startLogin();
                    // The counter is reset after the hand-off so that a later idle state does not
                    // call startLogin a second time before the finish takes effect.
                    touchLastPositionCount = 0;
                }
            }

            @Override
            public void onPageSelected(int i) {
                pagerGuideView.checked(i);
            }
        });
    }

    @Override
    protected boolean doNotJumpLoginActivity() {
        return true;
    }

    @Override
    public void nextStep(int continueStep, String msg) {
        // Continue step 0 hands off to login, 1 scrolls smoothly back to the first page, and any
        // other value is ignored.
        if (continueStep == 0) {
            startLogin();
        }else if (continueStep == 1){
            viewPager.setCurrentItem(0, true);
        }
    }

    private void startLogin(){
        // Posting to the UI thread lets nextStep and the pager listener call this from any thread;
        // the first-running flag is saved before finish.
        runOnUiThread(()-> {
            LoginActivity.startActivity(mActivity, "from launcher");
            AccountUtil.saveFirstRunning(mActivity, false);
            finish();
        });
    }

    private int[] getImages(){
        // Only the comparison of these two values chooses the image set; the try block just logs
        // the display size and ratio, so a failure there cannot change the choice.
        Pair<Float, Float> pair = UIUtils.calculateWidthHeightRate(this);
        float diffValue1 = pair.first;
        float diffValue2 = pair.second;
        try {
            DisplayMetrics dm = getResources().getDisplayMetrics();
            float whRate = dm.widthPixels * 1.0f / dm.heightPixels;
            LogUtils.DEBUG.d(getClass().getSimpleName(), "手机像素>>width="+dm.widthPixels+", height="+dm.heightPixels + ", whRate=" + whRate
                    + ", diffValue1=" + diffValue1 + ", diffValue2=" + diffValue2);
        }catch (Exception e){
            e.printStackTrace();
        }

        // Both branches return five images; equal values fall through to the second set.
        if (diffValue1 < diffValue2){
            return new int[]{R.drawable.bg4620_guide1,R.drawable.bg4620_guide2,R.drawable.bg4620_guide3,
                    R.drawable.bg4620_guide4,R.drawable.bg4620_guide5};
        }else {
            return new int[]{R.drawable.bg5625_guide1,R.drawable.bg5625_guide2,R.drawable.bg5625_guide3,
                    R.drawable.bg5625_guide4,R.drawable.bg5625_guide5};
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The back key returns true and is consumed, so it cannot close the guide; every other key
        // goes to the superclass.
        return keyCode == KeyEvent.KEYCODE_BACK || super.onKeyDown(keyCode, event);

    }
}
