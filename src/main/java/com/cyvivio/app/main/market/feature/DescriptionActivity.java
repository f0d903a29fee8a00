/*
 * Shows a title and a block of text. Both values are read in readBundle from the saved-instance
 * bundle under the keys "title" and "object", and are then placed into the page in
 * initContentView.
 */
package com.cyvivio.app.main.market.feature;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.cyvivio.R;
import com.cyvivio.app.base.AppBaseActivity;

public class DescriptionActivity extends AppBaseActivity {

    public static void start(Context context, String title, String object){
        Bundle bundle = new Bundle();
        bundle.putString("title", title);
        bundle.putString("object", object);
        Intent intent=new Intent(context, DescriptionActivity.class);
        // FLAG_ACTIVITY_NEW_TASK lets start be called with a non-Activity context such as the
        // application.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.putExtras(bundle);
        context.startActivity(intent);
    }

    private String title;
    private String content;

    @Override
    protected void readBundle(Bundle savedInstanceState) {
        super.readBundle(savedInstanceState);
        // Without a saved bundle, title and content stay null.
        if(null != savedInstanceState){
            title = savedInstanceState.getString("title");
            content = savedInstanceState.getString("object");
        }
    }



    @Override
    protected void initContentView(View contentView) {
        setTitle(title);
        TextView view  = contentView.findViewById(R.id.txt_context);
        view.setText(content);
    }

    @Override
    protected int getContentLayoutResource() {
        return R.layout.activity_description;
    }

    @Override
    protected void initContentData() {

    }
}
