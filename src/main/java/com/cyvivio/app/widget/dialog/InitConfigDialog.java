/*
 * Shows a first-run dialog where the user picks a language, an up/down color scheme and a skin
 * through three radio groups. Tapping start turns those choices into numeric language and theme
 * codes, stores them and applies them via ThemeUtil, then calls the caller's listener. onCreate
 * sets the layout before sizing, looking up views and wiring the button, because each later step
 * needs the inflated views. The start listener is read only when the button is tapped, so it can
 * be set at any time before that.
 */
package com.cyvivio.app.widget.dialog;

import android.app.AlertDialog;
import android.content.Context;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.RadioGroup;

import com.cyvivio.R;
import com.cyvivio.common.BUtils;
import com.cyvivio.common.ThemeUtil;

public class InitConfigDialog extends AlertDialog {
    private View btnStart;
    private RadioGroup rgLanguage;
    private RadioGroup rgColor;
    private RadioGroup rgTheme;

    private View.OnClickListener startListener;

    public InitConfigDialog(Context context) {
        super(context);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.dialog_init_config);

        // An outside tap cannot close it, so the user must go through the start button.
        setCanceledOnTouchOutside(false);
        setSize();
        initView();
        setClickListener();
    }

    /**
     * Makes the dialog 80% of the screen width; for example, 1080px gives 864px.
     */
    private void setSize() {
        Window window = getWindow();
        if (window == null)
            return;

        WindowManager windowManager = window.getWindowManager();
        Display display = windowManager.getDefaultDisplay();
        DisplayMetrics displayMetrics = new DisplayMetrics();
        display.getMetrics(displayMetrics);
        WindowManager.LayoutParams layoutParams = window.getAttributes();
        layoutParams.width = (int) (displayMetrics.widthPixels * 0.8);
        getWindow().setAttributes(layoutParams);
    }

    private void initView() {
        btnStart = findViewById(R.id.btn_start);
        rgLanguage = findViewById(R.id.rg_language);
        rgColor = findViewById(R.id.rg_color);
        rgTheme = findViewById(R.id.rg_theme);

        BUtils.setUpDownColor(findViewById(R.id.rb_up_red), findViewById(R.id.rb_up_green));
    }

    public void setStartListener(View.OnClickListener listener) {
        startListener = listener;
    }

    private void setClickListener() {
        // getCheckedRadioButtonId returns -1 when nothing is checked, which falls through to the
        // else branches below.
        btnStart.setOnClickListener(view -> {
            int language = rgLanguage.getCheckedRadioButtonId();
            int color = rgColor.getCheckedRadioButtonId();
            int theme = rgTheme.getCheckedRadioButtonId();
            int finalLanguage;
            int finalTheme;

            // theme type combines the up/down color scheme with the chosen skin
            if (color == R.id.rb_up_red) {
                // With red-up, white maps to 3, black to 1 and rose to 5, and no skin choice
                // defaults to white's 3.
                if (theme == R.id.rb_white)
                    finalTheme = 3;
                else if (theme == R.id.rb_black)
                    finalTheme = 1;
                else if (theme == R.id.rb_rose)
                    finalTheme = 5;
                else
                    finalTheme = 3;
            } else {
                // Any color choice other than red-up, including none, uses 4, 2 and 6, with 4 as
                // the default.
                if (theme == R.id.rb_white)
                    finalTheme = 4;
                else if (theme == R.id.rb_black)
                    finalTheme = 2;
                else if (theme == R.id.rb_rose)
                    finalTheme = 6;
                else
                    finalTheme = 4;
            }

            // Only the rb_simple button gives 5; any other choice, or none, gives 6.
            if (language == R.id.rb_simple)
                finalLanguage = 5;
            else
                finalLanguage = 6;

            // The values are stored first, then applied to the running context.
            ThemeUtil.putLanguageConfig(getContext(), finalLanguage);
            ThemeUtil.putThemeConfig(getContext(), finalTheme);

            ThemeUtil.setThemeType(getContext(), finalTheme);
            ThemeUtil.setLanguageConfig(getContext(), finalLanguage);

            // The dialog does not dismiss itself here; closing it is up to the listener.
            if (startListener != null)
                startListener.onClick(view);
        });
    }
}
