/*
 * Edits the integer parameters of one indicator using plus/minus buttons and a seek bar per
 * parameter, and shows its help text. The Index arrives as a serializable extra. Its Param objects
 * are changed in place as the user edits. Confirm either broadcasts the edited index back to
 * IndexAddOrModifyActivity, or, when opened from the K-line, removes deleted parameters, copies
 * the result into IndexConst.USER_GROUP and writes the index file before broadcasting. Reset
 * replaces the index with a copy from the asset group, which a worker thread loads at startup.
 */
package com.cyvivio.app.main.index.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.cyvivio.R;
import com.cyvivio.app.base.AppBaseActivity;
import com.cyvivio.app.main.index.IndexConst;
import com.cyvivio.app.main.index.IndexManager;
import com.cyvivio.app.main.index.entity.Group;
import com.cyvivio.app.main.index.entity.Index;
import com.cyvivio.app.main.index.entity.Param;
import com.cyvivio.common.AppUtil;
import com.cyvivio.common.listener.Callback;
import com.velvono.util.LogUtils;
import com.velvono.util.NumberUtils;
import com.velvono.util.UIUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * 技术指标参数修改界面
 *
 */

public class IndexParamModifyActivity extends AppBaseActivity {
    /**
     * Passed as the "from" extra by startFromKline. The plain start passes null, which confirm
     * treats as the non-K-line path.
     */
    private static final String FROM_KLINE="from_kline";
    private String mFrom;
    private Index mIndex;
    /**
     * Loaded on a worker thread in initContentData. Until it is set, reset only shows the
     * "reading" toast.
     */
    private Group mAssetGroup;

    private LinearLayout mContentLayout;
    /**
     * Set by any plus, minus, seek-bar or delete change. When it is false, confirm just closes the
     * screen.
     */
    private boolean isParamChanged = false;

    /**
     * True when the index's parentName equals the ma_type string. Together with the K-line origin
     * it enables per-row delete.
     */
    private boolean isMAType = false;
    /**
     * Counts rows hidden by delete, so that deleteParams can keep at least one parameter.
     */
    private int deleteCount =0;

    public static void start(Context context, Index index) {
        start(context,index,null);
    }

    public static void startFromKline(Context context, Index index) {
        start(context,index,FROM_KLINE);
    }

    /**
     * The index description becomes the screen title. The index itself is passed whole under
     * "object".
     */
    private static void start(Context context, Index index,String from) {
        Bundle bundle = new Bundle();
        bundle.putString("title", index.desc);
        bundle.putSerializable("object", index);
        bundle.putString("from",from);
        start(context, false, bundle, IndexParamModifyActivity.class);
    }

    @Override
    protected int getContentLayoutResource() {
        return R.layout.activity_index_param_modify;
    }

    @Override
    protected void initContentView(View contentView) {
        mContentLayout = contentView.findViewById(R.id.index_modify_layout_id);

        TextView view = contentView.findViewById(R.id.index_modify_submit_id);
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                confirm();
            }
        });

        view = contentView.findViewById(R.id.index_modify_submit_default_id);
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                resetDefaultParam();
            }
        });
    }

    @Override
    protected void initContentData() {
        try {
            Bundle bundle = getIntent().getExtras();
            if (bundle != null) {
                Index index = (Index) bundle.getSerializable("object");
                mFrom=bundle.getString("from",null);
                mIndex=index;
                createUIByIndex(index);
            } else {
                // Throwing here sends a missing bundle down the same log-and-toast path as a bad
                // index.
                throw new NullPointerException("缺少参数");
            }
        } catch (Exception ex) {
            LogUtils.ERROR.loge("修改指标参数异常：" + ex.getMessage(), ex);
            toast(R.string.index_modify_err_tip);
        }finally {
            // Runs in finally, so the asset group is loaded even when building the UI failed.
            new Thread() {
                @Override
                public void run() {
                    IndexManager manager = IndexManager.getManager();
                    mAssetGroup = manager.getGroupFromAssets(IndexParamModifyActivity.this);
                }
            }.start();
        }
    }

    private void createUIByIndex(Index index) {
        if (index != null && index.hasParams()) {
            // Checked before the rows are built, because createContentUI reads it to decide
            // whether delete buttons appear.
            isMAType = UIUtils.getString(this, R.string.ma_type).equals(index.parentName);

            //根据参数创建UI
            createContentUI(index.paramList);
            createHelpUI(index.help);
        } else if (index != null && !TextUtils.isEmpty(index.help)) {
            //只有说明（注释），没有参数
            createHelpUI(index.help);
        } else {
            // An index with neither parameters nor help text has nothing to show. Both callers
            // catch this exception.
            throw new IllegalArgumentException("参数错误，没有相关指标数据");
        }
    }

    /**
     * The K-line path returns before finish, because handleParamFromKlineAction finishes the
     * screen in its write callback.
     */
    private void confirm() {
        if (isParamChanged) {
            if(!TextUtils.isEmpty(mFrom)){
                handleParamFromKlineAction(true);
                return;
            }
            sendBroadcast();
        }
        finish();
    }

    /**
     * Clears pending edits and deletions, then rebuilds from the asset copy of the index with the
     * same id.
     */
    private void resetDefaultParam() {
        isParamChanged = false;
        deleteCount=0;

        if (mAssetGroup != null) {
            try {
                Index index = mAssetGroup.findIndexBy(mIndex.id);
                // A copy keeps later edits from changing the asset group itself. If the id is not
                // found, mIndex becomes null and createUIByIndex throws into the catch below,
                // leaving the layout empty.
                mIndex = (index != null ? index.copy() : null);

                mContentLayout.removeAllViews();
                createUIByIndex(mIndex);
                // Called with false, so the defaults are stored in the user group and index file
                // without a broadcast or finish.
                handleParamFromKlineAction(false);
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            toast(R.string.index_is_reading);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    /**
     * Builds one row per parameter. Each row's widgets write straight into that Param, so the
     * Index passed along on confirm carries the edits.
     */
    private void createContentUI(List<Param> paramList) {
        mContentLayout.removeAllViews();

        for (final Param param : paramList) {
            final View view = LayoutInflater.from(this).
                    inflate(R.layout.activity_index_param_modify_item, null);
            mContentLayout.addView(view, new LinearLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT));

            final ContentViewHolder viewHolder = new ContentViewHolder(view);
            // Bounds and the value are parsed as doubles and truncated, so "20.0" becomes 20 and
            // "2.7" becomes 2.
            final int max = (int) NumberUtils.toDouble(param.max);
            final int min = (int) NumberUtils.toDouble(param.min);
            final int value = (int) NumberUtils.toDouble(param.defaultStr);

            view.setTag(viewHolder);

            viewHolder.mParam = param;
            viewHolder.mNameView.setText(param.name);
            viewHolder.mTextView.setText("" + value);
            viewHolder.mSeekBar.setMax(max);
            // The listener is attached only after the initial progress is set, so building the UI
            // does not mark the parameter changed.
            viewHolder.mSeekBar.setProgress(value);
            // Before API 26 the seek bar minimum stays at 0. onSeekBarChanged then ignores
            // positions below param.min.
            if (UIUtils.isAPILevelUp26()) {
                viewHolder.mSeekBar.setMin(min);
            }

            viewHolder.mAddView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    add(viewHolder, param);
                }
            });
            viewHolder.mReduceView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    reduce(viewHolder, param);
                }
            });
            viewHolder.mSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
                @Override
                public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                    onSeekBarChanged(viewHolder, param, progress);
                }

                @Override
                public void onStartTrackingTouch(SeekBar seekBar) {

                }

                @Override
                public void onStopTrackingTouch(SeekBar seekBar) {

                }
            });

            // Deleting is offered only for moving-average indicators opened from the K-line, the
            // only path that applies deletions.
            if(FROM_KLINE.equals(mFrom) && isMAType){
                viewHolder.mDeleteView.setVisibility(View.VISIBLE);
                viewHolder.mDeleteView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        deleteParams(view,param);
                    }
                });
            }else{
                viewHolder.mDeleteView.setVisibility(View.GONE);
            }
        }

    }

    private void deleteParams(View root, Param param){
        if(mIndex.hasParams()){
            int size= mIndex.paramList.size();
            // Allows at most size - 1 deletions. With three parameters, two rows can be hidden and
            // the third attempt only shows a toast.
            if(deleteCount < size -1){
                isParamChanged=true;
                deleteCount++;
                // The param is only marked and its row hidden. Removal happens in
                // handleParamFromKlineAction.
                param.isDeleted=true;
                root.setVisibility(View.GONE);
            }else{
                toast(R.string.index_delete_tip);
            }
        }
    }

    private void createHelpUI(String help) {
        TextView view = new TextView(this);
        if (!TextUtils.isEmpty(help)) {
            // Angle brackets are escaped so fromHtml shows them as text. Then the escaped form of
            // <br> is turned back into a real line break, so "a<b<br>c" becomes "a&lt;b<br>c".
            help = help.replace("<", "&lt;");
            help = help.replace(">", "&gt;");

            help = help.replace("&lt;br&gt;", "<br>");
        }
        view.setText(UIUtils.fromHtml(help));
        view.setTextSize(14);
        view.setTextColor(UIUtils.getColorByAttr(this, R.attr.index_modify_right_subtitle));
        view.setLineSpacing(UIUtils.dp2px(this, 5), 1.2f);
        int padding = UIUtils.dp2px(this, 10);
        // The bottom padding is three times the other sides.
        view.setPadding(padding, padding, padding, padding * 3);
        mContentLayout.addView(view, new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
    }


    /**
     * Reads the current value from the text view rather than the seek bar, then steps it by one
     * within param.max.
     */
    private void add(ContentViewHolder viewHolder, Param param) {
        final int max = (int) NumberUtils.toDouble(param.max);
        int value = NumberUtils.toInt(viewHolder.mTextView.getText().toString());

        value += 1;

        if (value <= max) {
            isParamChanged = true;
            viewHolder.mTextView.setText(String.valueOf(value));
            // A change in progress also fires onSeekBarChanged, which writes its own formatted
            // defaultStr. The assignment on the next line runs last, so the plain integer string
            // is what is kept.
            viewHolder.mSeekBar.setProgress(value);
            param.defaultStr = String.valueOf(value);
        }
    }

    /**
     * Mirrors add, stepping down while staying at or above param.min.
     */
    private void reduce(ContentViewHolder viewHolder, Param param) {
        final int min = (int) NumberUtils.toDouble(param.min);
        int value = NumberUtils.toInt(viewHolder.mTextView.getText().toString());

        value -= 1;

        if (value >= min) {
            isParamChanged = true;
            viewHolder.mTextView.setText(String.valueOf(value));
            viewHolder.mSeekBar.setProgress(value);
            param.defaultStr = NumberUtils.format(value, 3, true);

            LogUtils.DEBUG.d("2更改参数：" + param.defaultStr);
        }
    }

    /**
     * Fires for both user drags and the setProgress calls from add and reduce.
     */
    private void onSeekBarChanged(ContentViewHolder viewHolder, Param param, int progress) {
        final int max = (int) NumberUtils.toDouble(param.max);
        final int min = (int) NumberUtils.toDouble(param.min);

        // The range check matters below API 26, where the seek bar can go down to 0 even when
        // param.min is higher.
        if (progress <= max && progress >= min) {
            viewHolder.mTextView.setText(String.valueOf(progress));
            param.defaultStr = NumberUtils.format(progress, 3, true);

            isParamChanged = true;
            LogUtils.DEBUG.d("1更改参数：" + param.defaultStr);
        }
    }

    /**
     * Received by IndexAddOrModifyActivity.updateParamFromBroadcast, which copies the parameter
     * values into its helper.
     */
    private void sendBroadcast() {
        Intent intent = new Intent("broadcast.action.CHANGE_INDEX_PARAM");
        intent.putExtra("object", mIndex);
        sendLocalBroadcast(intent);
    }

    /**
     * Applies pending deletions to mIndex, copies the parameter list and content string into the
     * user group's matching index, and writes the group. The boolean decides whether the write
     * callback broadcasts and closes the screen.
     */
    private void handleParamFromKlineAction(final boolean sendBroadcast){
        try{
            final Index newIndex=mIndex;
            if(newIndex!=null && newIndex.hasParams()){
                List<Param> paramList=newIndex.paramList;
                final List<Param> removeList=new ArrayList<>(paramList.size());

                // content is the ";"-separated list of segments. For each deleted parameter, the
                // first segment containing its name is dropped. For example, "a;b;c" with "b"
                // deleted becomes "a;c".
                List<String> content= UIUtils.asList(newIndex.content.split(";"));
                for(Param p : paramList){
                    if(p.isDeleted){
                        removeList.add(p);
                        for(String s : content){
                            if(s.contains(p.name)){
                                // The break right after remove ends the loop over the changed
                                // list, so it does not keep iterating after the removal.
                                content.remove(s);
                                break;
                            }
                        }
                    }
                }
                if(removeList.size()>0) {
                    // Deleted params are removed only after the loop over paramList, so that list
                    // is not changed while it is being walked.
                    paramList.removeAll(removeList);
                }

                // Without a loaded user group, nothing is copied, but the write below still runs
                // with that null group.
                final Group userGroup=IndexConst.USER_GROUP.get();
                if(userGroup!=null){
                    Index userIndex= userGroup.findIndexBy(newIndex.id);
                    if(userIndex.hasParams()){
                        userIndex.paramList.clear();
                        userIndex.paramList.addAll(newIndex.paramList);
                        userIndex.content= UIUtils.toString(content,";");
                    }
                }

                // The write reports its result through the callback. The K-line broadcast and
                // finish wait for it.
                AppUtil.writeIndexFile(this, userGroup, new Callback() {
                    @Override
                    public void nextStep(int code, String msg) {
                        // The broadcast carries the index id and whether it is a main-chart type,
                        // so the receiver can refresh the right area.
                        if(sendBroadcast){
                            Intent intent = new Intent("broadcast.action.CHANGE_INDEX_PARAM_FROM_KLINE");
                            intent.putExtra("currentBtnIndex",newIndex.id);
                            intent.putExtra("arg",newIndex.isMainSkillType());
                            sendLocalBroadcast(intent);
                            finish();
                        }
                    }
                });
            }
        }catch (Exception e){
            e.printStackTrace();
        }
    }


    /**
     * Holds the widgets of one parameter row. It is stored as the row view's tag.
     */
    private static class ContentViewHolder extends RecyclerView.ViewHolder {
        Param mParam;
        TextView mNameView;
        ImageView mReduceView;
        TextView mTextView;
        ImageView mAddView;
        SeekBar mSeekBar;
        TextView mDeleteView;

        ContentViewHolder(View itemView) {
            super(itemView);
            mNameView = itemView.findViewById(R.id.index_modify_name_id);
            mReduceView = itemView.findViewById(R.id.index_modify_reduce_id);
            mTextView = itemView.findViewById(R.id.index_modify_text_id);
            mAddView = itemView.findViewById(R.id.index_modify_add_id);
            mSeekBar = itemView.findViewById(R.id.index_modify_seek_bar_id);
            mDeleteView= itemView.findViewById(R.id.delete_id);
        }
    }
}
