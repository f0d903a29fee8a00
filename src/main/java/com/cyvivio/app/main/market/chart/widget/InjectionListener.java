/*
 * Gets and sets the InjectionObject held by an implementing object.
 */
package com.cyvivio.app.main.market.chart.widget;

public interface InjectionListener
{
    void setInjectionObject(InjectionObject injectionObject);

    InjectionObject getInjectionObject();
}
