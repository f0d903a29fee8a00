package com.cyvivio.app.main.user.viewmodel

/**
 * Top-level constants, shared by any file that imports this package.
 */
const val CODE_LOGIN_FAILED = 10086
const val RETRY_COUNT = 2
