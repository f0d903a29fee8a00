/*
 * Declares one top-level constant, TAG, visible throughout this package.
 */
package com.cyvivio.app.main.launcher

const val TAG = "VersionViewModel"
