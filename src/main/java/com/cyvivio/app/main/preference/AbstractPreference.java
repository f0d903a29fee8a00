/*
 * Base for a preference group kept in a named store; subclasses load their fields in read and save
 * them in write under getName.
 */
package com.cyvivio.app.main.preference;

import android.content.Context;
import android.text.TextUtils;

public abstract class AbstractPreference {

    private final String name;
    private final Context context;

    protected AbstractPreference(Context context, String name) {
        this.name = name;
        this.context = context.getApplicationContext();
    }

    public final String getName() {
        // A null or empty name falls back to "sp_data".
        return TextUtils.isEmpty(name) ? "sp_data" : name;
    }

    public abstract void read(Context context);
    public abstract void write(Context context);

}
