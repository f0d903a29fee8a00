/*
 * Wraps the result array of the fund-days answer. FundModel.requestDays parses the whole response
 * into this class, and FundPresenter passes it to the view's onDay.
 */
package com.cyvivio.app.main.info.bean;

import java.util.List;

/**
 * Fund flow of the last trading days, one snapshot a day, oldest first.
 * result : [{"prod_code":"600000","date":20170801,"super_grp":{...},"large_grp":{...},...}]
 */
public class DayBean {

    private List<FundSnapShotBean> result;

    public List<FundSnapShotBean> getResult() {
        return result;
    }

    public void setResult(List<FundSnapShotBean> result) {
        this.result = result;
    }
}
