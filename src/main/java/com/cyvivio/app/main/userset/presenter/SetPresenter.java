/*
 * Runs version checks for the settings screen and turns each result into a view call. Both public
 * entry points go through getVersion(boolean), which records whether the user asked, then calls
 * VersionModel inside ThreadUtils.requestSync. On success, the first bean goes to handleUpdate. On
 * failure, the check retries while needRetryGettingVersion is set and retryCount is positive, each
 * retry using one count; otherwise it shows the message and calls showNewestVersion(null, false).
 * retryCount is never reset by a check, so retries used by one check reduce those left for later
 * ones.
 */
package com.cyvivio.app.main.userset.presenter;

import com.cyvivio.app.base.APIConfig;
import com.cyvivio.app.main.userset.bean.VersionBean;
import com.cyvivio.app.main.userset.contract.SetContract;
import com.cyvivio.app.main.userset.model.VersionModel;
import com.cyvivio.common.AppUtil;
import com.velvono.common.CallbackAdapter;
import com.velvono.util.LogUtils;
import com.velvono.util.ThreadUtils;

import java.util.List;

public class SetPresenter implements SetContract.Presenter {
    private final VersionModel versionModel;

    /**
     * Remaining retry budget, shared by every check on this presenter.
     */
    int retryCount = 3;
    boolean needRetryGettingVersion = true;
    /**
     * Stored so that retryGettingVersion repeats the attempt in the same mode.
     */
    private boolean isGettingVersion = false;// 是否主动获取最新版本

    final SetContract.View view;

    public SetPresenter(SetContract.View view) {
        this.view = view;
        versionModel = new VersionModel();
    }

    @Override
    public void getNewestVersion() {//获取最新版本
        getVersion(true);
    }

    @Override
    public void getVersion() {
        getVersion(false);
    }

    private void getVersion(boolean isGettingVersion) {
        this.isGettingVersion = isGettingVersion;
        ThreadUtils.requestSync(() -> {
            // Taken per attempt, to log how long the server call took.
            final long now = System.currentTimeMillis();
            versionModel.getVersion(APIConfig.getProductKey(), APIConfig.getChannelType(), APIConfig.getOrgCode(), new CallbackAdapter<VersionBean>() {
                @Override
                public void callback(List<VersionBean> list, int state, String msg) {
                    final long now2 = System.currentTimeMillis();
                    LogUtils.DEBUG.d("SetPresenter", "检测版本接口耗时：" + (now2 - now) + "ms");
                    if (view != null) {
                        if (list.size() > 0 && state == 0) {
                            // Uses the isGettingVersion parameter captured by this attempt, which
                            // equals the field unless another check has since changed it.
                            handleUpdate(list.get(0), isGettingVersion);
                        } else {
                            if (needRetryGettingVersion && retryCount > 0) {//再次尝试获取版本号
                                retryGettingVersion();
                            } else {
                                view.showMessage(msg);
                                view.showNewestVersion(null, false);
                            }
                        }
                    }
                }
            });
        });
    }

    //再次尝试获取版本号
    final void retryGettingVersion() {
        // The count is checked again here, so a direct call with no retries left does nothing.
        if (retryCount > 0) {
            --retryCount;
            getVersion(isGettingVersion);
        }
    }

    //处理版本更新
    final void handleUpdate(VersionBean version, boolean isGettingVersion) {
        String curVersion = APIConfig.getVersion();
        boolean forceUpdate = false;
        boolean needUpdate = false;
        String minVersion = version.getForceUpgradeVerNumber();
        String newVersion = version.getVersionNumber();
        // Both flags come from AppUtil.bVerGoUp of the installed version against the minimum
        // version and the newest version respectively.
        forceUpdate = AppUtil.bVerGoUp(curVersion, minVersion);
        needUpdate = AppUtil.bVerGoUp(curVersion, newVersion);

        if (view != null) {
            if (isGettingVersion) {
                // For an explicit check, the view shows the minimum version if the update is
                // forced, else the newest version if one is needed, else an empty string. For
                // example, forced false and needed true gives newVersion, with hasNewVersion true.
                String versionNumber = forceUpdate ? minVersion : needUpdate ? newVersion : "";
                boolean hasNewVersion = forceUpdate || needUpdate;
                view.showNewestVersion(versionNumber, hasNewVersion);
            } else {
                // For a background check, a forced update passes true, true; otherwise force is
                // false and the needUpdate result is passed through.
                if (forceUpdate) {
                    view.hintUpdate(version, true, true);
                } else {
                    view.hintUpdate(version, false, needUpdate);
                }
            }
        }
    }

    public void setRetryCount(int retryCount) {
        // Negative values are clamped to 0, so setRetryCount(-2) disables retries.
        retryCount = Math.max(retryCount, 0);
        this.retryCount = retryCount;
    }

    /**
     * False sends the first failure straight to the view, whatever retries remain.
     */
    public void setNeedRetryGettingVersion(boolean retry) {
        needRetryGettingVersion = retry;
    }
}
