/*
 * Groups the callback interfaces a view implements to receive data for these screens. IABHandicap
 * gets an open event, base stock info, chart and K-line data with separate error and cached
 * variants, and volume-price lists. IAbnormalFund is an IUpdatable of AbnormalFundData that is
 * also told to refresh stock names, and getPresenter returns the AbHandicapPresenter tied to the
 * implementer.
 */
package com.cyvivio.app.main.market.feature.presenter;

import com.cyvivio.app.entity.BaseStock;
import com.cyvivio.app.main.market.feature.entity.AbHandicapData;
import com.cyvivio.app.main.market.feature.entity.AbVolumePriceData;
import com.cyvivio.app.main.market.feature.entity.AbnormalFundData;
import com.cyvivio.app.main.market.quotation.entity.KlineDataSet;
import com.velvono.common.IUpdatable;

import java.util.List;

public interface AbHandicapContract {

    interface IABHandicap{
        void onOpen();
        void onBaseStockReceived(BaseStock data);
        void onChartDataErrorReceived(int code, String message);
        void onChartDataReceived(AbHandicapData data);
        /**
         * Cached chart data comes with an index, while both K-line data callbacks carry a size and
         * a period alongside the data set.
         */
        void onChartDataCacheReceived(AbHandicapData data,int index);
        void onKlineDataErrorReceived(int code,String message);
        void onKlineDataReceived(KlineDataSet data, int size, int period);
        void onKlineDataCacheReceived(KlineDataSet data, int size, int period);
        void onVolumeListReceived(List<AbVolumePriceData> list,int index);
    }

    interface IAbnormalFund extends IUpdatable<AbnormalFundData>{
        void onUpdateStockNames();
    }

    AbHandicapPresenter getPresenter();

}
