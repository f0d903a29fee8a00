/*
 * The three states a Resource carries: success, error or loading.
 */
package com.cyvivio.util

/**
 * API访问的状态
 */
enum class Status{
    SUCCESS,
    ERROR,
    LOADING
}
