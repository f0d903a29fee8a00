package com.cyvivio.app.base;

/**
 * 标记可作为页面宿主的对象（Activity、ViewProvider）。
 */
public interface KeyManager {
}
