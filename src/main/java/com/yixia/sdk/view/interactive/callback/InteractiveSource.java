package com.yixia.sdk.view.interactive.callback;

/**
 * 用户交互源
 */
public interface InteractiveSource<T> {
}
