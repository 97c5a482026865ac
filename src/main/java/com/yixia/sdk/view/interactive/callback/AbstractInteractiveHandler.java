package com.yixia.sdk.view.interactive.callback;

/**
 * 用户交互代理基类
 */
public abstract class AbstractInteractiveHandler<M, V> implements InteractiveSource {
}
