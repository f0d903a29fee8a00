/*
 * Returned by ITradeTime's findOCTimeBy lookups; gives an integer open and close.
 */
package com.cyvivio.app.main.market.quotation.entity;

public interface IOCTime{
    int getOpen();

    int getClose();
}
