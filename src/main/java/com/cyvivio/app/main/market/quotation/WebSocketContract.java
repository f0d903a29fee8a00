/*
 * Declares the callback contract for pushed market data and the subscription description a push
 * client sends. PushParameter keeps a sorted, de-duplicated set of symbols with a request code and
 * a callback. Its getRequest turns a snapshot of that set into either a push or a delete request
 * through RequestUtils. Every access to the set locks on PushParameter.class, one lock shared by
 * all instances.
 */
package com.cyvivio.app.main.market.quotation;

import com.cyvivio.app.main.market.quotation.entity.BrokerSet;
import com.cyvivio.app.main.market.quotation.entity.Symbol;
import com.cyvivio.app.main.market.quotation.entity.TickPush;

import java.util.Arrays;
import java.util.List;
import java.util.TreeSet;

public interface WebSocketContract {
    interface Push {
        void onBrokerSetPush(BrokerSet brokerSet);
        void onQuoteListPush(List<Symbol> quoteList, int requestCode);
        void onTickListPush(List<TickPush> tickList, int requestCode);
        void onServerTimePush(String serverTime);
    }

    /**
     * Empty implementations of every Push method, so a listener can extend this and override only
     * the pushes it needs.
     */
    class SimplePushAdapter implements Push {

        @Override
        public void onBrokerSetPush(BrokerSet brokerSet) {

        }

        @Override
        public void onQuoteListPush(List<Symbol> quoteList, int requestCode) {

        }

        @Override
        public void onTickListPush(List<TickPush> tickList, int requestCode) {

        }

        @Override
        public void onServerTimePush(String serverTime) {

        }
    }

    class PushParameter {
        private int mRequestCode;
        private TreeSet<SymbolMark> mStocks = new TreeSet<>();
        private Push mCallback;
        /**
         * Push kinds are bit flags that can be ORed together; QUOTE | TICK gives 3, and adding
         * BROKER gives 7.
         */
        public static final int QUOTE = 1;
        public static final int TICK = 1 << 1;
        public static final int BROKER = 1 << 2;

        /**
         * stocks must be non-null, since it reaches addAll first. A positive pushType is written
         * into each passed SymbolMark, which changes the caller's objects, the same ones now held
         * in the set.
         */
        public PushParameter(List<? extends SymbolMark> stocks, int pushType, int requestCode, Push callback) {
            this.mRequestCode = requestCode;
            this.mStocks.addAll(stocks);
            this.mCallback = callback;
            if (stocks != null && pushType > 0) {
                for (SymbolMark symbolMark : stocks) {
                    symbolMark.pushType = pushType;
                }
            }
        }

        /**
         * Uses pushType as the request code too, so a TICK subscription gets request code 2.
         */
        public PushParameter(List<? extends SymbolMark> stocks, int pushType, Push callback) {
            this(stocks, pushType, pushType, callback);
        }

        /**
         * A pushType of -1 leaves each symbol's push type unchanged; the request code is 0.
         */
        public PushParameter(List<? extends SymbolMark> stocks, Push callback) {
            this(stocks, -1, 0, callback);
        }

        private List<SymbolMark> getStocks(){
            synchronized (PushParameter.class){
                return Arrays.asList(mStocks.toArray(new SymbolMark[mStocks.size()]));
            }
        }

        public int getRequestCode() {
            return mRequestCode;
        }

        public Push getCallback() {
            return mCallback;
        }

        public void setCallback(Push callback) {
            this.mCallback = callback;
        }

        /**
         * When isPush is true, builds a push request from a snapshot of the symbols and the
         * request code, passing resetSymbolPushType through; otherwise builds the matching delete
         * request.
         */
        public String getRequest(boolean isPush, boolean resetSymbolPushType) {
            synchronized (PushParameter.class){
                String request;
                if (isPush) {
                    request = RequestUtils.getPushRequest(getStocks(), getRequestCode(),resetSymbolPushType).toString();
                } else {
                    request = RequestUtils.getDeletePushRequest(getStocks(), getRequestCode()).toString();
                }
                return request;
            }
        }

        /**
         * Only adds symbols: existing ones stay and their push type is not set here.
         */
        public void setStocks(List<? extends SymbolMark> stocks) {
            synchronized (PushParameter.class){
                for (SymbolMark stock : stocks) {
                    if(!mStocks.contains(stock)) {
                        mStocks.add(stock);
                    }
                }
            }
        }

        /**
         * Unlike clearStocks, also sets the callback to null.
         */
        public void clear() {
            synchronized (PushParameter.class){
                mStocks.clear();
                mCallback = null;
            }
        }

        public void clearStocks() {
            synchronized (PushParameter.class){
                mStocks.clear();
            }
        }

        public void setRequestCode(int requestCode) {
            this.mRequestCode = requestCode;
        }
    }
}
