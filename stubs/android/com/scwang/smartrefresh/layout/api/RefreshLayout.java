package com.scwang.smartrefresh.layout.api;

/**
 * Stand-in for SmartRefreshLayout 1.x's RefreshLayout interface (that library is not available
 * here). The app only uses it as the type handed to OnRefreshListener and calls nothing on it, so
 * it declares no member.
 */
public interface RefreshLayout {
}
