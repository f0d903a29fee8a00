/*
 * Supplies the selected main-chart and sub-chart skill names as lists of strings.
 */
package com.cyvivio.app.main.market.chart.presenter;

import java.util.List;

public interface IGetCheckedIndexCallback {

    List<String> getMainSkillList();
    List<String> getSubSkillList();
}
