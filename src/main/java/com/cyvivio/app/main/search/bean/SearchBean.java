/*
 * Search result symbol that also records whether it is already in the optional list.
 */
package com.cyvivio.app.main.search.bean;

import com.cyvivio.app.main.market.quotation.entity.Symbol;

public class SearchBean extends Symbol {
  public boolean isAddOptional;
}
