package com.bralanor.mobile.core;

import com.cylavo.dto.v3.TimelineResponseData;

/**
 * Pager over timeline entries.
 */
public abstract class TimelinePager extends ResourcePager<TimelineResponseData> {
}
