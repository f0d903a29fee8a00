/*
 * Declares an Activity subclass with no members of its own.
 */
package com.cyvivio.app.main.market.feature;

import android.app.Activity;

public class ExpertViewActivity extends Activity{
}
