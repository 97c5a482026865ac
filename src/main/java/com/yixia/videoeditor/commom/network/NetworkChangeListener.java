package com.yixia.videoeditor.commom.network;

/**
 * A {@link NetworkListener} that a component keeps and registers with
 * {@link NetworkListenerRegistry#addListener} to follow connectivity changes.
 */
public abstract class NetworkChangeListener extends NetworkListener {
}
