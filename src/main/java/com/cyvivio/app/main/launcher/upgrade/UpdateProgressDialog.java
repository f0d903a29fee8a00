/*
 * A download-progress dialog with a progress bar and a cancel button. onCreate inflates the layout
 * and wires the button, and the caller then pushes values through setProgress and handles cancel
 * through a listener.
 */
package com.cyvivio.app.main.launcher.upgrade;

import android.app.AlertDialog;
import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ProgressBar;

import com.cyvivio.R;

public class UpdateProgressDialog extends AlertDialog {

    private ProgressBar pb;
    private Button btnCancel;
    private View.OnClickListener cancelClickListener;

    public UpdateProgressDialog(Context context) {
        super(context);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_update_progress);

        if (null != getWindow()) {
            getWindow().getDecorView().setBackgroundColor(Color.TRANSPARENT);
        }

        pb = (ProgressBar) findViewById(R.id.pb);

        btnCancel = (Button) findViewById(R.id.cancel);

        setClickListener();
    }

    /**
     * pb is assigned in onCreate, so this call is valid only once the dialog has been created,
     * usually after show().
     */
    public void setProgress(int progress) {
        pb.setProgress(progress);
    }

    /**
     * Cancel only forwards the click and leaves the dialog open. The listener decides whether to
     * dismiss it or stop the download.
     */
    private void setClickListener() {
        btnCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(null!=cancelClickListener){
                    cancelClickListener.onClick(v);
                }
            }
        });
    }
    /**
     * The listener is read at click time, so it can be set before or after the dialog is shown.
     */
    public void setCancelClickListener(View.OnClickListener listener) {
        this.cancelClickListener = listener;
    }
}
