package com.solreren.funcontrol.overlay

private const val TAG = "RecordScreenActivity"

// 事件定义
private const val EVENT_OVERLAY_SUCCESS = 0
/**
 * Negative codes are failure kinds; 0 is success and 1 is continue.
 */
private const val EVENT_OVERLAY_FAILED = -1
private const val EVENT_OVERLAY_CANCELED = -2
private const val EVENT_OVERLAY_PARAM_ERROR = -3
private const val EVENT_OVERLAY_ALGORITHM_ERROR = -4
private const val EVENT_OVERLAY_CONTINUE = 1
