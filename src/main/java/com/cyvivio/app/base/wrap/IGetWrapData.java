/*
 * Contract for handing out a WrapData for a given Class and accepting one back.
 */
package com.cyvivio.app.base.wrap;

public interface IGetWrapData {

    WrapData getWrapData(Class<?> clazz);

    void setWrapData(WrapData wrapData);
}
