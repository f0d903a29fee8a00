/*
 * Supplies a Connector that bundles a double array and an int colors array.
 */
package com.cyvivio.app.main.index;

/**
 * kline 连接线型的接口
 */
public interface ICandleLineConnector {

    Connector getConnector();

    class Connector {
        public double[] isUps;
        public int[] colors;
    }
}
