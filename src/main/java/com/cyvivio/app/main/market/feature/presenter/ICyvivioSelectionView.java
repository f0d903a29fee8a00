/*
 * View contract receiving Symbol updates through IUpdatable, plus a BSTitle list and an
 * updateTitle flag.
 */
package com.cyvivio.app.main.market.feature.presenter;

import com.cyvivio.app.main.market.quotation.entity.BSTitle;
import com.cyvivio.app.main.market.quotation.entity.Symbol;
import com.velvono.common.IUpdatable;

import java.util.List;

public interface ICyvivioSelectionView extends IUpdatable<Symbol> {
    void setTitleList(List<BSTitle> titleList, boolean updateTitle);
}
