/*
 * Lets a caller look up the BSTitle for a given integer position.
 */
package com.cyvivio.app.main.market.feature.interfaces;

import com.cyvivio.app.main.market.quotation.entity.BSTitle;

public interface IGetCyvivioSelectionTitleListener {
    BSTitle getTitleBy(int position);
}
