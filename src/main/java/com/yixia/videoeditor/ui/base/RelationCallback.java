/*
 * Turns one relation result into up to eight calls with identical arguments. Every named hook is
 * an empty default, so an implementer overrides only the names it needs and gets them from the
 * single dispatcher. The hooks run in a fixed order. A screen that overrides several names has
 * each of them run once per result.
 */
package com.yixia.videoeditor.ui.base;

/**
 * Result of a follow / unfollow request started through
 * {@link com.yixia.videoeditor.ui.helper.RelationButtons}. The buttons call
 * {@link #onRelationResult(int, int, Object, String)} with (1, 0, new relation value, text of the
 * result) once the request has succeeded.
 * <p>
 * The screens that receive the result know this one callback under several names (onResult,
 * onRelationChanged, onEvent, ...), all with the same four arguments. Each of them is a default
 * method here that does nothing, and the default {@link #onRelationResult} hands the result to
 * every one of them, so whichever name a screen overrides is the one that runs.
 */
public interface RelationCallback {

    /**
     * @param resultCode 1 when the request succeeded
     * @param actionCode 0 for a follow / unfollow of a user or a channel's owner
     * @param data       the new relation value (an Integer)
     * @param text       the result text from the server (the user's suid on success)
     */
    default void onRelationResult(int resultCode, int actionCode, Object data, String text) {
        // The hooks run top to bottom in this order. If one override throws, the later ones never
        // run. An implementer that overrides onRelationResult itself replaces the whole fan-out,
        // so no hook below runs unless that override calls it.
        onResult(resultCode, actionCode, data, text);
        onRelationChanged(resultCode, actionCode, data, text);
        onEvent(resultCode, actionCode, data, text);
        onAttentionEvent(resultCode, actionCode, data, text);
        onCallback(resultCode, actionCode, data, text);
        onFollowChanged(resultCode, actionCode, data, text);
        onCallbackResult(resultCode, actionCode, data, text);
        onTaskResult(resultCode, actionCode, data, text);
    }

    /**
     * Every hook's default body is empty, so a result reaching a name the screen did not override
     * has no effect.
     */
    default void onResult(int resultCode, int actionCode, Object data, String text) {
    }

    default void onRelationChanged(int resultCode, int actionCode, Object data, String text) {
    }

    default void onEvent(int resultCode, int actionCode, Object data, String text) {
    }

    default void onAttentionEvent(int resultCode, int actionCode, Object data, String text) {
    }

    default void onCallback(int resultCode, int actionCode, Object data, String text) {
    }

    default void onFollowChanged(int resultCode, int actionCode, Object data, String text) {
    }

    default void onCallbackResult(int resultCode, int actionCode, Object data, String text) {
    }

    default void onTaskResult(int resultCode, int actionCode, Object data, String text) {
    }
}
