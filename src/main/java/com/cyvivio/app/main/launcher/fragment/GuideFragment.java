/*
 * Shows one page of a guide pager: a single image, plus a button row that only the last page
 * shows. The factory stores the image, the page index and the page count in the arguments bundle,
 * and readBundle restores them before initLayout uses them. The last page's two buttons pass a
 * step code to the host context when the host implements Callback.
 */
package com.cyvivio.app.main.launcher.fragment;

import android.os.Bundle;
import android.util.Pair;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.cyvivio.R;
import com.cyvivio.app.base.BaseFragment;
import com.cyvivio.common.BUtils;
import com.cyvivio.common.listener.Callback;
import com.velvono.util.UIUtils;

public class GuideFragment extends BaseFragment {

    private int imageResId;
    private int position;
    private int length;

    public GuideFragment() {
    }

    /**
     * The keys "arg", "arg1" and "arg2" must match those that readBundle reads.
     */
    public static GuideFragment getInstance(int imageResId, int position, int length) {
        GuideFragment fragment = new GuideFragment();
        Bundle bundle = new Bundle();
        bundle.putInt("arg", imageResId);
        bundle.putInt("arg1", position);
        bundle.putInt("arg2", length);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    protected void readBundle(Bundle bundle) {
        super.readBundle(bundle);
        // With no bundle the three fields stay 0, so the image resource is 0 and only a one-page
        // guide (length 1, position 0) shows the buttons.
        if (null != bundle) {
            imageResId = bundle.getInt("arg");
            position = bundle.getInt("arg1");
            length = bundle.getInt("arg2");
        }
    }

    @Override
    protected void initLayout(View root) {
        ImageView imageView = (ImageView) root.findViewById(R.id.guide_item_id);
        View buttonView = root.findViewById(R.id.guide_button_layout_id);
        imageView.setImageResource(imageResId);
        Pair<Float, Float> pair = UIUtils.calculateWidthHeightRate(getContext());
        // The image is stretched with FIT_XY only when first exceeds second and second is at least
        // 0.03. Otherwise the layout's own scale type is kept.
        if (pair.first > pair.second
                && pair.second >= 0.03F) {
            imageView.setScaleType(ImageView.ScaleType.FIT_XY);
        }
        // Only the last page shows the buttons. For example, with length 3 this holds only at
        // position 2.
        if (position == (length - 1)) {
            buttonView.setVisibility(View.VISIBLE);
            View seeAgainView = root.findViewById(R.id.guide_see_again_id);
            View startImmedeView = root.findViewById(R.id.guide_pass_id);

            seeAgainView.setOnClickListener(v -> seeAgain());
            startImmedeView.setOnClickListener(v -> startLogin());

            FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) buttonView.getLayoutParams();
            // The margin is changed only when the button row's parent gives FrameLayout params.
            if (null != params) {
                //ratio小于1为竖屏
                if (pair.first < pair.second) {
                    // Portrait puts the buttons half of BUtils.getHeight() from the bottom, and
                    // the other case puts them at 37.5% of it. A height of 1920 gives 960 or 720.
                    params.bottomMargin = BUtils.getHeight() / 2;
                } else {
                    params.bottomMargin = (int) (BUtils.getHeight() * 0.375f);
                }
                buttonView.setLayoutParams(params);
            }
        } else {
            // INVISIBLE rather than GONE, so the row still takes its layout space on the other
            // pages.
            buttonView.setVisibility(View.INVISIBLE);
        }
    }

    @Override
    protected void initData() {

    }

    private void startLogin() {
        // If the host context does not implement Callback, the click has no effect.
        if (getContext() instanceof Callback) {
            Callback callback = (Callback) getContext();
            callback.nextStep(0, "startLogin");
        }
    }

    private void seeAgain() {
        if (getContext() instanceof Callback) {
            Callback callback = (Callback) getContext();
            // Step code 1 means "see again", and startLogin sends 0.
            callback.nextStep(1, "seeAgain");
        }
    }

    @Override
    protected int getLayoutResource() {
        return R.layout.fragment_guide;
    }
}
